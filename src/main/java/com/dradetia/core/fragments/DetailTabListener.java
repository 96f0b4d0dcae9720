/*
 * Handles tab selection for a DataDetailFragment. It records the index, resets the hosting
 * DataDetailActivity's page to -1, rebuilds the chosen tab's view from its stored content setting,
 * refreshes the empty state and reports the index to the fragment's activity listener. Slider and
 * dropdown selections are ignored.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.activities.DataDetailActivity;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.ListFilterView;

class DetailTabListener implements ListFilterView.FilterListener {
    final DataDetailFragment fragment;

    @Override
    public void onTabSelected(View tab, long filter, int index) {
        fragment.currentTab = index;

        // The hosting activity must be a DataDetailActivity, or the cast inside this block throws.
        if (!((index == 0) && (fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0) == 3)) || !((index == 1) && (fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0) == 3)) || !((index == 2) && (fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0) == 3)) || StringUtils.isEmpty(fragment.flickrUrl) || !((index == 0) && (fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0) == 2)) || !((index == 1) && (fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0) == 2)) || !((index == 2) && (fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0) == 2))) {
            ((DataDetailActivity) fragment.getActivity()).setPage(-1);
        }

        // Content values come from preferences keyed by keyPrefix plus FirstTabContent,
        // SecondTabContent or ThirdTabContent, default 0; for example, prefix P gives
        // PFirstTabContent. createTabView also receives the 1-based tab number.
        if (index == 0) {
            fragment.tabOneView = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0), 1);
        } else if (index == 1) {
            fragment.tabTwoView = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0), 2);
        } else if (index == 2) {
            fragment.tabThreeView = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0), 3);
        }

        // An index above 2 rebuilds no view but still reaches showEmptyState and the listener.
        fragment.showEmptyState(index);

        // The listener is optional; without it the change is not reported.
        if (fragment.activityListener != null) {
            fragment.activityListener.onIndexChanged(index);
        }
    }

    @Override
    public void onSliderItemSelected(View slider, long filter) {

    }

    @Override
    public void onDropSelected(View drop, long filter, String value) {

    }

    DetailTabListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
