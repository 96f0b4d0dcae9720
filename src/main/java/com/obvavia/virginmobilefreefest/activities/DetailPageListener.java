package com.obvavia.virginmobilefreefest.activities;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.obvavia.virginmobilefreefest.fragments.DataDetailFragment;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.helpers.AppPreferences;

/**
 * When onPageSelected is called with a pager position, this updates the detail activity's item id, tab and map
 * button to match that page.
 */
class DetailPageListener extends ViewPager.SimpleOnPageChangeListener {
	final DataDetailActivity activity;
	DetailPageListener(DataDetailActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onPageSelected(int position) {
		DataDetailFragment fragment = (DataDetailFragment) activity.pagerAdapter.getFragment(position);
		// If the pager adapter has no fragment for the position, nothing changes.
		if (fragment != null) {
			activity.itemId = fragment.getItemId();
			fragment.selectTab(activity.pagerAdapter.getPosition());
			// Only offer the map button when the item has both coordinates
			if(AppPreferences.isEnabled(activity.detailType, ItemActions.ShowOnMap))	{
				String[] information = fragment.getMapInfo();
				if(TextUtils.isEmpty(information[0]) || TextUtils.isEmpty(information[1]))
					fragment.setMapButtonVisible(false);
				else
					fragment.setMapButtonVisible(true);
			}
		}
	}
}
