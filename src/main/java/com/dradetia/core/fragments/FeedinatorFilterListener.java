/*
 * Reloads the FeedinatorFragment's feed with the chosen filter id whenever a slider or dropdown
 * item is selected, always passing false. Tab selections are ignored.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.views.ListFilterView;

class FeedinatorFilterListener implements ListFilterView.FilterListener {
    final FeedinatorFragment fragment;

    @Override
    public void onTabSelected(View tab, long filter, int index) {

    }

    @Override
    public void onSliderItemSelected(View slider, long filter) {
        fragment.loadFeed(filter, false);
    }

    @Override
    public void onDropSelected(View drop, long filter, String entry) {
        fragment.loadFeed(filter, false);
    }

    FeedinatorFilterListener(FeedinatorFragment fragment) {
        this.fragment = fragment;
    }
}
