/*
 * Forwards each click on the attached view, with that view, to DataDetailFragment.photoShareTouch,
 * which does the actual work.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class PhotoShareClickListener implements View.OnClickListener {

    final DataDetailFragment fragment;

    PhotoShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.photoShareTouch(v);
    }
}
