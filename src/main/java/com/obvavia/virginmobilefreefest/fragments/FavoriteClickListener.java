/*
 * Forwards each click on the attached view, with that view, to DataDetailFragment.favoriteTouch,
 * which does the actual work.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {

    final DataDetailFragment fragment;

    FavoriteClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.favoriteTouch(v);
    }

}
