/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's toggleFavorite
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class FavoriteClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.toggleFavorite(view);
    }

    FavoriteClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
