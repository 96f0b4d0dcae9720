/*
 * Builds a tab filter button background from three density-scaled image files, prefix formatted
 * with each name. The first matching entry wins: pressed shows the pressed image whether or not
 * selected, selected but not pressed shows the selected image, and neither shows the normal one,
 * so each of the four pressed/selected combinations maps to exactly one image.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class TabFilterDrawable extends StateListDrawable {

    public TabFilterDrawable( Context context, String prefix) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_tab_filter_pressed.png"));
        pressedDrawable.setTargetDensity(metrics);
        addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

        BitmapDrawable selectedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_tab_filter_selected.png"));
        selectedDrawable.setTargetDensity(metrics);
        addState(new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected }, selectedDrawable);

        BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_tab_filter.png"));
        normalDrawable.setTargetDensity(metrics);
        addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected }, normalDrawable);
    }

}
