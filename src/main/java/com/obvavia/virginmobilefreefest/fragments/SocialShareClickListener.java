/*
 * Forwards each click on the attached view, with that view, to
 * DataDetailFragment.socialShareTouch, which does the actual work.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class SocialShareClickListener implements View.OnClickListener {

    final DataDetailFragment fragment;

    SocialShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.socialShareTouch(v);
    }

}
