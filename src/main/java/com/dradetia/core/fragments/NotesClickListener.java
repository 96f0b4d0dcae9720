/*
 * Forwards each click, with the clicked view, to the owning DataDetailFragment's openNotes method.
 */
package com.dradetia.core.fragments;

import android.view.View;

class NotesClickListener implements View.OnClickListener {
    final DataDetailFragment fragment;

    @Override
    public void onClick(View view) {
        fragment.openNotes(view);
    }

    NotesClickListener(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
