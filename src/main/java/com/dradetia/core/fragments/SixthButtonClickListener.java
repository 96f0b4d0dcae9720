package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's ignoreClick and keeps no state.
 */
class SixthButtonClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.ignoreClick(looper);
    }

    SixthButtonClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
