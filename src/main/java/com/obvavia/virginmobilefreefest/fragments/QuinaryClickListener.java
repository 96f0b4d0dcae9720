package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class QuinaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	QuinaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.directionsTouch(v);
	}
}
