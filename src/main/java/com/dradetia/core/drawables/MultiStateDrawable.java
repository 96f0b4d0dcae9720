package com.dradetia.core.drawables;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dradetia.core.helpers.StringUtils;

/**
 * Multi-state button drawable to use for buttons with multiple states.
 * The prefix is a format string into which each image name is put as %1$s;
 * prefix and normal image are required, the other states are optional.
 */
public class MultiStateDrawable extends StateListDrawable {

    public MultiStateDrawable(Context context, String prefix, String normal, String pressed) {
        this(context, prefix, normal, pressed, null, null, null);
    }

    public MultiStateDrawable(Context context, String prefix, String normal, String pressed, String selected, String focused, String disabled) {
        // An empty prefix or normal name is treated like null and rejected with
        // NullPointerException.
        if (context == null || StringUtils.isEmpty(prefix) || StringUtils.isEmpty(normal)) {
            throw new NullPointerException();
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Disabled state
        if (!StringUtils.isEmpty(disabled)) {
            // Entries are matched in the order added, so disabled beats pressed, pressed beats
            // focused, and focused beats selected.
            BitmapDrawable disabledDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, disabled));
            disabledDrawable.setTargetDensity(metrics);
            addState(new int[]{ -android.R.attr.state_enabled }, disabledDrawable);
        }

        // Pressed state
        if (!StringUtils.isEmpty(pressed)) {
            BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, pressed));
            pressedDrawable.setTargetDensity(metrics);
            addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        }

        // Focused state
        if (!StringUtils.isEmpty(focused)) {
            BitmapDrawable focusedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, focused));
            focusedDrawable.setTargetDensity(metrics);
            addState(new int[] { android.R.attr.state_focused }, focusedDrawable);
        }

        // Selected state
        if (!StringUtils.isEmpty(selected)) {
            BitmapDrawable selectedDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, selected));
            selectedDrawable.setTargetDensity(metrics);
            addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
        }

        // Enabled and default state
        BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), String.format(prefix, normal));
        normalDrawable.setTargetDensity(metrics);
        // Normal matches any state. A combination without its own image,
        // such as a disabled view with no disabled image, falls back to the normal image.
        addState(new int[] {}, normalDrawable);
    }

}
