/*
 * Creates the fragment's gestureDetector on the first touch, backed by a SlideshowGestureListener.
 * It feeds every touch event to that detector and returns false, so the view still receives the
 * touch itself.
 */
package com.dradetia.core.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final DataDetailFragment fragment;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (fragment.gestureDetector == null) {
            fragment.gestureDetector = new GestureDetector(fragment.getActivity(), new SlideshowGestureListener(this));
        }

        fragment.gestureDetector.onTouchEvent(event);
        return false;
    }

    GestureTouchListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
