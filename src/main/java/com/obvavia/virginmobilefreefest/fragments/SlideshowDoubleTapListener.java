/*
 * On a double tap, opens the slideshow screen for the detail fragment, which is reached through
 * the touch listener that created this callback.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideshowDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final GestureTouchListener touchListener;

    SlideshowDoubleTapListener(GestureTouchListener fragmentGestureTouchListener) {
        touchListener = fragmentGestureTouchListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Intent slideshowIntent = new Intent();
        // The target class name is the fragment's activity pattern formatted with
        // "SlideshowActivity", which gives an explicit intent within this app's own package.
        slideshowIntent.setClassName(touchListener.fragment.getActivity().getPackageName(), String.format(touchListener.fragment.getActivityPattern(), "SlideshowActivity"));
        slideshowIntent.putExtra("com.dradetia.link", touchListener.fragment.flickrCollectionUrl);
        slideshowIntent.putExtra("com.dradetia.title", touchListener.fragment.title);
        slideshowIntent.putExtra("com.dradetia.slideshow_position", touchListener.fragment.slideshowPosition);
        // Request code 2 identifies this launch when a result comes back. Returning true marks the
        // double tap as handled.
        touchListener.fragment.startActivityForResult(slideshowIntent, 2);
        return true;
    }
}
