package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class SenaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	SenaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.foursquareTouch(v);
	}
}
