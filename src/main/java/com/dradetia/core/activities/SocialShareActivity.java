/*
 * Hands a text message, with an optional link, to the system share chooser and then closes itself.
 * With no link the chooser opens at once from onCreate; otherwise a cancelable progress dialog is
 * shown and a ShareIntentTask is run with the prepared intent, and its onPostExecute dismisses the
 * dialog, opens the chooser and finishes. progressDialog is the state shared between onCreate and
 * that task.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.tasks.PassThroughTask;

public class SocialShareActivity extends BaseFragmentActivity {

    private ProgressDialog progressDialog;
    private String message;
    private String link;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        setScreenName("Social");
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.social_share);

        final Bundle extras = getIntent().getExtras();
        // Without extras, message and link both stay null.
        if (extras != null) {
            message = extras.getString("com.dradetia.message");
            link = extras.getString("com.dradetia.link");
        }

        final Resources resources = getResources();
        final View rootView = findViewById(AppResources.IdRes.social_layout_root);
        final BitmapDrawable backgroundDrawable = new BitmapDrawable(
                resources, String.format(getSkinPathPattern(),
                        "back_detail.png"));
        rootView.setBackgroundDrawable(backgroundDrawable);
        setRootView(rootView);

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // With this flag, the chosen sharing app is cleared from this task when the task is next
        // reset.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain");


        if (StringUtils.isEmpty(link)) {
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
            this.finish();
        } else {
            progressDialog = ProgressDialog.show(this, "", "Preparing message...", true, true);

            // The text is "message - link", or only the link when there is no message; e.g.
            // message "Great talk" with link L gives "Great talk - L".
            final StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(message)) {
            	sb.append(message);
            	sb.append(" - ");
            }
            sb.append(link);

            shareIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT, sb.toString());

            final ShareIntentTask task = new ShareIntentTask();
            task.execute(new Intent[] { shareIntent });
        }
    }

    @Override
    protected void onDestroy() {
        // The root view is released and dropped before super.onDestroy, and SQLite is asked to
        // free spare memory afterwards.
        AppUtils.releaseView(getRootView());
        this.setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
    }

    private class ShareIntentTask extends PassThroughTask {

        @Override
        protected void onPostExecute(final Object result) {
            // The result is cast to Intent, so the task must hand back an Intent such as the one
            // passed to execute.
            showChooser((Intent) result);
        }

        protected void showChooser(final Intent shareIntent) {
            // The dialog was shown as cancelable, so it may already be gone; it is dismissed only
            // while still showing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            startActivity(Intent.createChooser(shareIntent, "Share via"));
            finish();
        }
    }
}
