/*
 * Builds a three-image add/remove toggle background from files whose paths come from formatting
 * prefix with each image name, each scaled to the display density. StateListDrawable uses the
 * first matching entry, so order matters: a press shows the pressed-add image even when selected,
 * selected alone shows the remove image, and the add image shows only when neither applies.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AddRemoveDrawable extends StateListDrawable {

    public AddRemoveDrawable( Context context, String prefix) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        BitmapDrawable pressedFavAddDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_add_pressed.png"));
        pressedFavAddDrawable.setTargetDensity(metrics);
        addState(new int[]{android.R.attr.state_pressed}, pressedFavAddDrawable);

        BitmapDrawable favDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_remove.png"));
        favDrawable.setTargetDensity(metrics);
        addState(new int[]{android.R.attr.state_selected}, favDrawable);

        BitmapDrawable normalFavDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "button_add.png"));
        normalFavDrawable.setTargetDensity(metrics);
        addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, normalFavDrawable);
    }

}
