package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class TertiaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	TertiaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.phoneTouch(v);
	}
}
