/*
 * Forwards clicks on a view to the DataDetailFragment's notesTouch, passing the clicked view, so
 * the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class NotesClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	NotesClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.notesTouch(v);
	}
}
