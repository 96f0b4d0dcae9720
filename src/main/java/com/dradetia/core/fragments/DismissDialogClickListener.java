/*
 * Closes the owning DataDetailFragment's popupWindow on click, so the fragment must have created
 * that window first.
 */
package com.dradetia.core.fragments;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.popupWindow.dismiss();
    }

    DismissDialogClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
