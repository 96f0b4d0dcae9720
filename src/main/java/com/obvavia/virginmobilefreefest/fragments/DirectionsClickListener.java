/*
 * Forwards clicks on a view to the DataDetailFragment's directionsTouch, passing the clicked view,
 * so the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class DirectionsClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	DirectionsClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.directionsTouch(v);
	}
}
