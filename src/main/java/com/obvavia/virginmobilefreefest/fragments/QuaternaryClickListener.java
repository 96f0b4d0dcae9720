package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class QuaternaryClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	QuaternaryClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.notesTouch(v);
	}
}
