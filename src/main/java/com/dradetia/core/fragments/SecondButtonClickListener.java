package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's openWebsite and keeps no state.
 */
class SecondButtonClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.openWebsite(looper);
    }

    SecondButtonClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
