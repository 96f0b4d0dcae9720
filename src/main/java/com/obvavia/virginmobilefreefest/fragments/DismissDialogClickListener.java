/*
 * Closes the DataDetailFragment's popup window when the attached view is clicked, so popupWindow
 * must be set before a click arrives.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final DataDetailFragment fragment;

    DismissDialogClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.popupWindow.dismiss();
    }
}
