/*
 * Pager listener that makes the selected page's detail fragment current: it copies the fragment's
 * item id into the activity and points the fragment at the pager adapter. When the map action is
 * enabled for the activity's detail type, the fragment's map button is shown only if both latitude
 * and longitude are non-empty.
 */
package com.dradetia.core.activities;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.fragments.DataDetailFragment;
import com.dradetia.core.helpers.AppPreferences;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final DataDetailActivity detailActivity;

    PageChangeListener(DataDetailActivity activity) {
        detailActivity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        DataDetailFragment frag = (DataDetailFragment) detailActivity.pagerAdapter.getFragment(position);
        // A null fragment leaves the activity's item id and listener wiring unchanged.
        if (frag != null) {
            detailActivity.itemId = frag.getItemId();
            frag.setActivityListener(detailActivity.pagerAdapter);
            if (AppPreferences.isEnabled(detailActivity.detailType, ItemActions.ShowOnMap)) {
				// The map info array holds latitude first and longitude second.
				String[] mapInfo = frag.getMapInfo();
				String lat = mapInfo[0];
				String lon = mapInfo[1];
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                    frag.setMapButtonVisible(true);
                } else {
                    frag.setMapButtonVisible(false);
                }
            }
        }
    }

}
