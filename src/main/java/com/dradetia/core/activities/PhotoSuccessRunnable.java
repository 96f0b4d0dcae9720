/*
 * Runnable that reports a successful Facebook photo post on the photo activity. It closes the
 * progress dialog if it is showing, logs an analytics event, and shows a success dialog when it
 * has a message.
 */
package com.dradetia.core.activities;

import com.flurry.android.FlurryAgent;
import com.dradetia.core.R;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.helpers.StringUtils;

class PhotoSuccessRunnable implements Runnable {

    final PhotoActivity.FacebookPostListener owner;
    private final String message;

    PhotoSuccessRunnable(PhotoActivity.FacebookPostListener photoDetailFacebookListener, String successMessage) {
        owner = photoDetailFacebookListener;
        message = successMessage;
    }

    public void run() {
        if (owner.activity.progressDialog.isShowing()) {
            owner.activity.progressDialog.dismiss();
        }
        // The Flurry event is logged only when the activity has a non-empty Flurry API key.
        if (!StringUtils.isEmpty(owner.activity.getFlurryApiKey())) {
            FlurryAgent.logEvent("Post Photo Success");
        }
        // A null or empty message skips the dialog, leaving only the dismissal and the logging.
        if (message != null && message.length() > 0) {
            try {
                MessageDialogFragment newFragment = MessageDialogFragment
                        .newInstanceFromIds(R.string.social_success_dialog_message,
                                R.string.social_success_dialog_positive);
                newFragment.show(owner.activity.getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

}
