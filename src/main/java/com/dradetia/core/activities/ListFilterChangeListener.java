/*
 * Switches the settings screen between four panels when the filter slider changes. Id 0 shows the
 * general scroll view and id 1 the feedback layout. Ids 2 and 3 show the web container, loaded
 * with the terms-of-use or privacy-policy URL taken from preferences.
 */
package com.dradetia.core.activities;

import android.view.View;

import com.dradetia.core.views.ListFilterView;

class ListFilterChangeListener implements ListFilterView.FilterListener {
	final SettingsActivity activity;

	ListFilterChangeListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSliderItemSelected(View v, long id) {
		// The id is stored before the checks, so any other id is remembered but leaves panel
		// visibility unchanged.
		activity.filterPosition = id;
		if(id == 0) {
			activity.generalScroll.setVisibility(View.VISIBLE);
			activity.feedbackLayout.setVisibility(View.GONE);
			activity.webContainer.setVisibility(View.GONE);
		}
		else if(id == 1) {
			activity.generalScroll.setVisibility(View.GONE);
			activity.feedbackLayout.setVisibility(View.VISIBLE);
			activity.webContainer.setVisibility(View.GONE);
		}
		else if(id == 2) {
			activity.generalScroll.setVisibility(View.GONE);
			activity.feedbackLayout.setVisibility(View.GONE);
			activity.webContainer.setVisibility(View.VISIBLE);
			activity.webView.loadUrl(activity.getPrefs().getString("TermsOfUseURL", ""));
			// Focus moves into the web view after the load starts, so key navigation goes to the
			// page.
			activity.webView.requestFocus(View.FOCUS_DOWN);
		}
		else if(id == 3) {
			activity.generalScroll.setVisibility(View.GONE);
			activity.feedbackLayout.setVisibility(View.GONE);
			activity.webContainer.setVisibility(View.VISIBLE);
			activity.webView.loadUrl(activity.getPrefs().getString("PrivacyPolicyURL", ""));
			activity.webView.requestFocus(View.FOCUS_DOWN);
		}
	}

	/**
	 * Drop and tab selections are ignored by this listener.
	 */
	@Override
	public void onDropSelected(View v, long id, String tag) {}

	@Override
	public void onTabSelected(View v, long id, int srcIdx) {}
}
