package com.dradetia.core.activities;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Class to rotate an image
 */
class RotateClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    RotateClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Rotates the displayed image by another 90 degrees.
     *
     * @param v The target of the click (the button).
     */
    @Override
    public void onClick(View v) {
        // Steps through 90, 180, 270 and 360, then wraps from 360 back to 90, so after the first
        // click the value is never 0.
        if (activity.rotationDegrees == 360) {
            activity.rotationDegrees = 90;
        }
        else {
            activity.rotationDegrees += 90;
        }

        // rotate the bitmap
        activity.photoView.setImageBitmap(activity.rotateBitmap(((BitmapDrawable)activity.photoView.getDrawable()).getBitmap()));
    }

}
