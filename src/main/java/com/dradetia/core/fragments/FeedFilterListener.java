/*
 * Turns selections in the slider, tab and dropdown filter bars into SQL condition strings stored
 * on the owning FeedFragment, then asks it to reload. A bar type of 1 filters on FeedTypes._id and
 * 2 on Feeds._id. An id of -1 leaves the condition empty, which buildWhereClause skips. For
 * example, a slider of type 2 reporting id 7 sets typeFilter to "Feeds._id = 7".
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.views.ListFilterView;

class FeedFilterListener implements ListFilterView.FilterListener {

	final FeedFragment feedFragment;

	FeedFilterListener(FeedFragment feedFragment) {
		this.feedFragment = feedFragment;
	}

	@Override
	public void onSliderItemSelected(View v, long id) {
		// The slider's choice is kept on the fragment, while its condition goes into typeFilter
		// rather than a slider-named field.
		feedFragment.sliderValue = id;
		StringBuilder sb = new StringBuilder();
		if (id != -1) {
			if (feedFragment.sliderBarType == 1) {
				sb.append("FeedTypes._id = ");
			} else if (feedFragment.sliderBarType == 2) {
				sb.append("Feeds._id = ");
			}
			sb.append(id);
		}
		feedFragment.typeFilter = sb.toString();
		feedFragment.reloadData();
	}

	@Override
	public void onTabSelected(View v, long id, int index) {
		feedFragment.tabIndex = index;
		StringBuilder sb = new StringBuilder();
		if (id != -1) {
			if (feedFragment.buttonBarType == 1) {
				sb.append("FeedTypes._id = ");
			} else if (feedFragment.buttonBarType == 2) {
				sb.append("Feeds._id = ");
			}
			sb.append(id);
		}
		feedFragment.buttonFilter = sb.toString();
		feedFragment.reloadData();
	}

	@Override
	public void onDropSelected(View v, long id, String text) {
		StringBuilder sb = new StringBuilder();
		if (id != -1) {
			if (feedFragment.dropBarType == 1) {
				sb.append("FeedTypes._id = ");
			} else if (feedFragment.dropBarType == 2) {
				sb.append("Feeds._id = ");
			}
			sb.append(id);
		}
		feedFragment.dropFilter = sb.toString();
		feedFragment.reloadData();
	}
}
