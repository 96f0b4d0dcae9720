/*
 * Builds a two-state button background from the image at prefix formatted with normalPath, or from
 * plain colors when that image cannot be decoded.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ButtonWithColorDrawable extends StateListDrawable {

    public ButtonWithColorDrawable( Context context, String prefix, String normalPath, String pressedPath, int normalColor, int pressedColor) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, normalPath));
        normalDrawable.setTargetDensity(metrics);
        // BitmapDrawable leaves its bitmap null when the file fails to load; only the normal image
        // is tested, and the pressed image is then added without a check of its own.
        if (normalDrawable.getBitmap() != null) {
            addState(new int[]{ -android.R.attr.state_pressed }, normalDrawable);

            BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, pressedPath));
            pressedDrawable.setTargetDensity(metrics);
            addState(new int[]{ android.R.attr.state_pressed }, pressedDrawable);
        } else {
            // Pressed and not-pressed are disjoint, so entry order does not change which color
            // shows.
            addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
            addState(new int[]{ -android.R.attr.state_pressed }, new ColorDrawable(normalColor));
        }
    }

}
