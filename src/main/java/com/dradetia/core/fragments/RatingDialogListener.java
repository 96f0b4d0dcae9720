/*
 * Applies a rating picked in a dialog to a DataDetailFragment. onItemSelected shows the value on
 * the fragment's ratingBar and stores it through AppUtils.setRating for the fragment's itemId and
 * itemType; every other dialog callback is empty.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.helpers.AppUtils;

class RatingDialogListener implements DialogCallback {
    final DataDetailFragment fragment;

    @Override
    public void onItemSelected(int selected) {
        fragment.ratingBar.setRating(selected);
        // The bar is updated before the rating is stored, and both use the same selected value.
        AppUtils.setRating(fragment.getActivity(), fragment.getPrefs(), fragment.itemId, fragment.itemType, selected);
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onDialogPositiveSelected(View arg0) {
    }

    @Override
    public void onToggle(boolean arg0) {
    }

    @Override
    public void onRatingChanged(long arg0, long arg1, boolean arg2) {
    }

    @Override
    public void onEventSaved(long id, long time, long end, String description, String location, String summary, boolean trigger) {
    }

    @Override
    public void onDialogNegativeSelected(View arg0) {
    }

    @Override
    public void onSelectedIndex(int index) { }

    RatingDialogListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
