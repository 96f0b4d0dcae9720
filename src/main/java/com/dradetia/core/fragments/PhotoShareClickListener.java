package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's sharePhoto and keeps no state.
 */
class PhotoShareClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.sharePhoto(looper);
    }

    PhotoShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
