package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's shareSocial and keeps no state.
 */
class SocialShareClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.shareSocial(looper);
    }

    SocialShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
