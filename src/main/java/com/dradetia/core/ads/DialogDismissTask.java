/*
 * Runnable that AdManager.scheduleDismiss posts to close a dialog fragment after the ad's display
 * time.
 */
package com.dradetia.core.ads;

import android.support.v4.app.DialogFragment;

/**
 * Dismisses the dialog fragment specified
 */
class DialogDismissTask implements Runnable {

    private final DialogFragment fragment;

    DialogDismissTask(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // Any exception thrown by dismiss is ignored.
        try {

            fragment.dismiss();

        } catch(Exception e) {
            // ignored
        }
    }
}
