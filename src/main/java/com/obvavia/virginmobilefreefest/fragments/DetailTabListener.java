/*
 * Handles tab picks in a ListFilterView for a DataDetailFragment. It records the picked position
 * on the fragment, sets the DataDetailActivity's current page to -1, rebuilds the picked tab's
 * view from a content type stored in the fragment's preferences, shows that tab and reports the
 * index to the fragment's listener. Slider and drop selections do nothing.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.ListFilterView;

class DetailTabListener implements ListFilterView.FilterListener {
	/**
	 * The fragment whose tab views, preferences and listener each selection reads and updates.
	 */
	final DataDetailFragment fragment;

	DetailTabListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onTabSelected(View view, long l, int pos) {
		fragment.selectedTab = pos;
		if (pos == 0 && fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0) == 3 && pos == 1 && fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0) == 3 && pos == 2 && fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0) == 3 && !StringUtils.isEmpty(fragment.flickrCollectionUrl))
			return;
		if (pos == 0 && fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0) == 2 && pos == 1 && fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0) == 2 && pos == 2 && fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0) == 2 && !StringUtils.isEmpty(fragment.flickrCollectionUrl))
			return;
		((DataDetailActivity) fragment.getActivity()).setCurrentPage(-1);
		// Each selection builds the tab's view again. Positions 0, 1 and 2 read
		// "<keyPrefix>FirstTabContent", "SecondTabContent" or "ThirdTabContent" (default 0) and
		// pass tab number pos + 1, so pos 1 with keyPrefix "Band" reads "BandSecondTabContent" and
		// builds tab 2. Any other position rebuilds nothing.
		if (pos == 0)
			fragment.tab1View = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sFirstTabContent", fragment.keyPrefix), 0), 1);
		else
		if (pos == 1)
			fragment.tab2View = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sSecondTabContent", fragment.keyPrefix), 0), 2);
		else
		if (pos == 2)
			fragment.tab3View = fragment.createTabView(fragment.getPrefs().getInt(String.format("%1$sThirdTabContent", fragment.keyPrefix), 0), 3);
		// Runs after the rebuild, so the new view is the one shown.
		fragment.showTab(pos);
		// The listener is optional; with none set, the index change goes unreported.
		if (fragment.listener != null)
			fragment.listener.onIndexChanged(pos);
	}

	@Override
	public void onSliderItemSelected(View view, long l) {
	}

	@Override
	public void onDropSelected(View view, long l, String s) {
	}
}
