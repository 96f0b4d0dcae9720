package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's openNotes and keeps no state.
 */
class FourthButtonClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.openNotes(looper);
    }

    FourthButtonClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
