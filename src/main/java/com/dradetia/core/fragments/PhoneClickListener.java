/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's dialPhone method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.dialPhone(view);
    }

    PhoneClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
