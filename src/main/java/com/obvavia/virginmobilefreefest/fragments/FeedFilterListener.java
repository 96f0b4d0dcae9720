/*
 * Turns selections in a ListFilterView's tab bar, drop-down and slider into SQL-style filter
 * strings stored on the FeedsFragment. It then restarts the fragment's loading so the list is
 * queried again with them. Each control keeps its own filter field, so a choice in one leaves the
 * others in place.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.views.ListFilterView;

class FeedFilterListener implements ListFilterView.FilterListener {

    final FeedsFragment fragment;

    FeedFilterListener(FeedsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(View v, long id, int position) {
        // The tab position, not its id, is what gets stored as the selected button.
        fragment.buttonSelectedId = position;
        StringBuilder filter = new StringBuilder();
        // An id of -1 leaves the filter empty, which removes this control's restriction. Otherwise
        // bar type 1 filters on FeedTypes._id and type 2 on Feeds._id, so type 2 with id 7 gives
        // "Feeds._id = 7".
        if (id != -1) {
            if (fragment.buttonBarType == 1) {
                filter.append("FeedTypes._id = ");
            } else if (fragment.buttonBarType == 2) {
                filter.append("Feeds._id = ");
            }

            filter.append(id);
        }

        // Tab 3 additionally opens the Twitter feed page
        if (id == 3) {
            // The URL comes from the TwitterFeedUrl preference, with a fixed static page as
            // fallback. The tab's filter is still applied and loading restarted afterwards.
            AppUtils.openUrl(fragment.getActivity(), fragment.getPrefs().getString("TwitterFeedUrl",
                    "http://static.example/Static/Custom/Twitter.html"));
        }
        fragment.buttonBarFilter = filter.toString();
        fragment.restartLoading();
    }

    @Override
    public void onDropSelected(View v, long id, String selectedItem) {
        StringBuilder filter = new StringBuilder();
        if (id != -1) {
            if (fragment.dropBarType == 1) {
                filter.append("FeedTypes._id = ");
            } else if (fragment.dropBarType == 2) {
                filter.append("Feeds._id = ");
            }

            filter.append(id);
        }

        fragment.dropBarFilter = filter.toString();
        fragment.restartLoading();
    }

    @Override
    public void onSliderItemSelected(View v, long id) {
        fragment.sliderSelectedId = id;
        StringBuilder filter = new StringBuilder();
        if (id != -1) {
            if (fragment.sliderBarType == 1) {
                filter.append("FeedTypes._id = ");
            } else if (fragment.sliderBarType == 2) {
                filter.append("Feeds._id = ");
            }

            filter.append(id);
        }
        fragment.sliderFilter = filter.toString();
        fragment.restartLoading();
    }
}
