/*
 * Click handler that shows the item activity's photo in a focusable popup centered over the item
 * screen. The popup is stored in the activity's popup field so other code can dismiss it later,
 * and its close button uses the activity's shared click listener.
 */
package com.dradetia.core.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dradetia.core.R;

class PopupImageListener implements View.OnClickListener {

	final ScavengerItemActivity activity;
	
	PopupImageListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onClick(View v) {
	    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The layout is inflated against the popup root view found in the activity.
	    View layout = inflater.inflate(R.layout.popup, (ViewGroup) activity.findViewById(R.id.popup_layout_root));
	    ImageView popup_image = (ImageView) layout.findViewById(R.id.popup_image);
	    BitmapFactory.Options bfo = new BitmapFactory.Options();
	    // A sample size of 2 decodes the photo at half width and half height, a quarter of the
	    // pixels: 2000x1500 becomes 1000x750.
	    bfo.inSampleSize = 2;
	    popup_image.setImageBitmap(BitmapFactory.decodeFile(activity.photoFile.getPath(), bfo));
	    ImageButton popup_close = (ImageButton) layout.findViewById(R.id.popup_close);
	    popup_close.setOnClickListener(activity.clickListener);
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    // The popup is 10 pixels narrower than the screen, and its height is 82% of that width
	    // truncated: a 1080-pixel screen gives 1070 by 877.
	    int width = displaymetrics.widthPixels - 10;
		int height = Double.valueOf(width * 0.82).intValue();
	    // Passing true makes the popup focusable, so it takes touch and key input while it is
	    // shown.
	    activity.popup = new PopupWindow(layout, width, height, true);
	    activity.popup.setAnimationStyle(android.R.style.Animation_Dialog);
	    activity.popup.showAtLocation(activity.findViewById(R.id.scavenger_item_layout_root), Gravity.CENTER, 0, 0);
    }
	
}
