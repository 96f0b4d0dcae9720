/*
 * Builds a button background from two image files, prefix formatted with "button_pressed.png" and
 * with "button.png", each scaled to the display density; the pressed image shows while pressed and
 * the plain one otherwise, so every state maps to exactly one image.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PlainButtonDrawable extends StateListDrawable {

    public PlainButtonDrawable( Context context, String prefix) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics of the default display give setTargetDensity the density each bitmap's reported
        // size is scaled to.
        windowManager.getDefaultDisplay().getMetrics(metrics);

         BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_pressed.png"));
         pressedDrawable.setTargetDensity(metrics);
         addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

         BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button.png"));
         normalDrawable.setTargetDensity(metrics);
         addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
    }

}
