/*
 * Forwards each click on its view, with that view, to the owning DataDetailFragment's
 * openDirections method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class DirectionsClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.openDirections(view);
    }

    DirectionsClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
