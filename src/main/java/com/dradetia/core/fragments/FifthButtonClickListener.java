package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's openDirections and keeps no state.
 */
class FifthButtonClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.openDirections(looper);
    }

    FifthButtonClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
