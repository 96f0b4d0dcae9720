/*
 * Relays search progress to a DataListFragment: each status message becomes the header text, and
 * on finish the fragment runs reloadIfFavorites.
 */
package com.dradetia.core.fragments;

import com.dradetia.core.activities.callbacks.StatusCallback;

class SearchCallbackListener implements StatusCallback {
    final DataListFragment fragment;

    @Override
    public void onFinished() {
        fragment.reloadIfFavorites();
    }

    @Override
    public void onStatus(String message) {
        fragment.setHeaderText(message);
    }

    SearchCallbackListener(DataListFragment fragment) {
        this.fragment = fragment;
    }
}
