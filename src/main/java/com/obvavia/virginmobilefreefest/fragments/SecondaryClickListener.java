package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class SecondaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	SecondaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.websiteTouch(v);
	}
}
