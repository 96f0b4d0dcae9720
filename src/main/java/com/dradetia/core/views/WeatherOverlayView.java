/*
 * Inflates the weather overlay layout into itself on construction, so the layout's views become
 * children of this LinearLayout; both constructors run this step right after super.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dradetia.core.AppResources;

public class WeatherOverlayView extends LinearLayout {

	public WeatherOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}

	public WeatherOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	private void layout(Context context) {
		LayoutInflater inflater
			= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(AppResources.layout.weather_overlay, this);
	}

}
