/*
 * Opens the slideshow on a double tap, reaching the DataDetailFragment through the
 * GestureTouchListener. It builds the class name from the fragment's activity pattern, passes
 * flickrUrl, itemName and slideshowPosition, and starts it for a result with request code 2.
 */
package com.dradetia.core.fragments;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideshowGestureListener extends GestureDetector.SimpleOnGestureListener {
    final GestureTouchListener listener;

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Intent intent = new Intent();
        intent.setClassName(listener.fragment.getActivity().getPackageName(), String.format(listener.fragment.getActivityPattern(), new Object[]{"SlideshowActivity"}));
        intent.putExtra("com.dradetia.link", listener.fragment.flickrUrl);
        intent.putExtra("com.dradetia.title", listener.fragment.itemName);
        intent.putExtra("com.dradetia.slideshow_position", listener.fragment.slideshowPosition);
        listener.fragment.startActivityForResult(intent, 2);
        return true;
    }

    SlideshowGestureListener(GestureTouchListener listener) {
        this.listener = listener;
    }
}
