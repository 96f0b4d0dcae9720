/*
 * Turns each cursor row into a plain Button that shows the row's Name column on a skin-based tab
 * filter background with a fixed text style. newView only creates the button, and bindView fills
 * it in.
 */
package com.dradetia.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradetia.core.AppResources;
import com.dradetia.core.drawables.TabFilterDrawable;

public class TabBarAdapter extends CursorAdapter {
	private final String skinName;
	 
	public TabBarAdapter(Context context, Cursor cursor, String skinName) {
		super(context, cursor, 0);
		
		this.skinName = skinName;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {	
		Button filterButton = (Button) view;

		filterButton.setText(cursor.getString(cursor.getColumnIndex("Name")));
		// A new background drawable is created for the skin on every bind.
		filterButton.setBackgroundDrawable(new TabFilterDrawable(context, this.skinName));
		filterButton.setTextAppearance(context, AppResources.StyleRes.tab_bar_filter_text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new Button(context);
	}
}
