/*
 * Builds a settings icon that switches between two image files, prefix formatted with
 * "icon_settings_pressed.png" while pressed and with "icon_settings.png" otherwise.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SettingsIconDrawable extends StateListDrawable {

    public SettingsIconDrawable( Context context, String prefix) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // prefix needs a format slot such as %1$s: with "/theme/%1$s" this path becomes
        // "/theme/icon_settings_pressed.png", while a prefix without a slot gives both states the
        // same file.
        BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "icon_settings_pressed.png"));
        pressedDrawable.setTargetDensity(metrics);
        addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, "icon_settings.png"));
        normalDrawable.setTargetDensity(metrics);
        addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
    }

}
