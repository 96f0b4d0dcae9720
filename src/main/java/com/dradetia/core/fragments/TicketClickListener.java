/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's openTickets
 * method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class TicketClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.openTickets(view);
    }

    TicketClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
