/*
 * Forwards clicks on a view to the DataDetailFragment's ticketTouch, passing the clicked view, so
 * the fragment keeps the handling.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.view.View;

class TicketClickListener implements android.view.View.OnClickListener {
	final DataDetailFragment fragment;

	TicketClickListener(DataDetailFragment datadetailfragment) {
		fragment = datadetailfragment;
	}

	@Override
	public void onClick(View v) {
		fragment.ticketTouch(v);
	}
}
