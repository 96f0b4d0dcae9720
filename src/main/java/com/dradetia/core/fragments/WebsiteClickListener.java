/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's openWebsite
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class WebsiteClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.openWebsite(view);
    }

    WebsiteClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
