package com.dradetia.core.fragments;

import android.view.View;

/**
 * Sends clicks to the fragment's openTickets and keeps no state.
 */
class TicketClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View looper) {
        fragment.openTickets(looper);
    }

    TicketClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
