/*
 * Forwards clicks on a view to the DataDetailFragment's foursquareTouch, passing the clicked view,
 * so the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class FoursquareClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	FoursquareClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.foursquareTouch(v);
	}
}
