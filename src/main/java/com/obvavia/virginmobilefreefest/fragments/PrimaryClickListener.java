package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class PrimaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	PrimaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.ticketTouch(v);
	}
}
