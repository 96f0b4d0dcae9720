/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's ignoreClick
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class FoursquareClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.ignoreClick(view);
    }

    FoursquareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
