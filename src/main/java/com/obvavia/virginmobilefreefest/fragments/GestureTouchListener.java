/*
 * Passes each touch on the attached view to a GestureDetector so that a double tap can open the
 * slideshow.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

    final DataDetailFragment fragment;

    GestureTouchListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is built on the first touch and kept on the fragment, so later touches
        // reuse it.
        if (fragment.gestureDetector == null) {
            fragment.gestureDetector = new GestureDetector(fragment.getActivity(), new SlideshowDoubleTapListener(this));
        }

        fragment.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
