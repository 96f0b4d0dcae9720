/*
 * Forwards clicks on a view to the DataDetailFragment's websiteTouch, passing the clicked view, so
 * the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class WebsiteClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	WebsiteClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.websiteTouch(v);
	}
}
