/*
 * Dialog callback for rating an item shown in a DataDetailFragment. Only item selection does
 * anything; the other callbacks are empty.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.helpers.AppUtils;

class RatingDialogListener implements DialogCallback {

    final DataDetailFragment fragment;

    RatingDialogListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogPositiveSelected(View view) {

    }

    @Override
    public void onDialogNegativeSelected(View view) {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onToggle(boolean enabled) {

    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // The selected index is used directly as the star count. For example, index 4 shows four
        // stars and is saved as rating 4 for the fragment's itemId and type.
        fragment.ratingBar.setRating(selectedIndex);
        AppUtils.setRating(fragment.getActivity(), fragment.getPrefs(), fragment.itemId, fragment.type, selectedIndex);
    }

    @Override
    public void onRatingChanged(long time, long eventId, boolean customTimeSelected) {

    }

    @Override
    public void onEventSaved(long eventId, long startTime, long endTime, String title,
                             String address, String description, boolean customTimeSelected) {

    }

    @Override
    public void onSelectedIndex(int selectedIndex) {

    }
}
