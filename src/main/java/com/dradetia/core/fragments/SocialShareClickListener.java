/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's shareSocial
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class SocialShareClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.shareSocial(view);
    }

    SocialShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
