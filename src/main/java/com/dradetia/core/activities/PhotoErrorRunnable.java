/*
 * Runnable that reports a failed Facebook photo post on the photo activity. It closes the progress
 * dialog if it is showing, then shows a non-cancelable message dialog whose text depends on the
 * error message.
 */
package com.dradetia.core.activities;

import com.dradetia.core.R;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;

class PhotoErrorRunnable implements Runnable {

    final PhotoActivity.FacebookPostListener owner;
    private final String message;

    PhotoErrorRunnable(PhotoActivity.FacebookPostListener photoDetailFacebookListener, String errorMessage) {
        owner = photoDetailFacebookListener;
        message = errorMessage;
    }

    public void run() {

        if (owner.activity.progressDialog.isShowing()) {
            owner.activity.progressDialog.dismiss();
        }
        // A message starting with "(#506)" gets the social_dup_error strings; any other message
        // gets the general social_error strings.
        if (message.startsWith("(#506)")) {
            MessageDialogFragment newFragment = MessageDialogFragment
                    .newInstanceFromIds(R.string.social_dup_error_dialog_message,
                            R.string.social_dup_error_dialog_positive);
            newFragment.setCancelable(false);
            // Both branches use the tag "dialog", the same tag the success runnable uses.
            newFragment.show(owner.activity.getSupportFragmentManager(), "dialog");
        } else {

            MessageDialogFragment newFragment = MessageDialogFragment
                    .newInstanceFromIds(R.string.social_error_dialog_message,
                            R.string.social_error_dialog_positive);
            newFragment.setCancelable(false);
            newFragment.show(owner.activity.getSupportFragmentManager(), "dialog");
        }
    }
}
