/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's sharePhoto
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class PhotoShareClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.sharePhoto(view);
    }

    PhotoShareClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
