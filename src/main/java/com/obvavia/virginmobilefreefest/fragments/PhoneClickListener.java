/*
 * Forwards clicks on a view to the DataDetailFragment's phoneTouch, passing the clicked view, so
 * the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class PhoneClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	PhoneClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.phoneTouch(v);
	}
}
