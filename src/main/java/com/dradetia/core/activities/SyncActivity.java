/*
 * Screen for syncing an event with a web service through a pull button and a push button, each of
 * which opens a non-cancelable confirmation dialog whose answer goes to a download or upload
 * callback. The inner tasks finish the work when their background results arrive: one builds the
 * votes URL and uploads a payload to it, one turns the HTTP response code into a message, and one
 * clears all favorites and then marks each returned item id as a favorite. Each result path shows
 * a non-cancelable message dialog and dismisses the shared progress dialog when it is set.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.dialogs.ConfirmDialogFragment;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.tasks.CodeResultTask;
import com.dradetia.core.tasks.ListResultTask;
import com.dradetia.core.tasks.StringResultTask;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;

import java.net.HttpURLConnection;
import java.util.List;

public class SyncActivity extends BaseFragmentActivity {

    /**
     * Shared with the result handlers, which dismiss it only when it is non-null.
     */
    ProgressDialog progressDialog;

    private Button pullButton, pushButton;
    private TextView pushStatusText;
    /**
     * Each callback is created once with this activity and reused every time its button's
     * confirmation dialog is shown.
     */
    private DialogCallback pullCallback = new SyncDownloadListener(this);
    private DialogCallback pushCallback = new SyncUploadListener(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreenName("Sync");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);

        String detailTitle = "Sync";
        // The page title extra replaces the default "Sync" title only when the extras exist and
        // the value is non-null.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("com.dradetia.pagetitle") != null)
            detailTitle = extras.getString("com.dradetia.pagetitle");

        Resources res = getResources();
        View root = findViewById(R.id.sync_layout_root);
        // Background images are read from files named through the skin path pattern:
        // back_detail.png for the root view and back_title.png for the action bar.
        Drawable drawable = new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png"));
        root.setBackgroundDrawable(drawable);
        // The stored root view is released again in onDestroy.
        setRootView(root);

        drawable = new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png"));
        getSupportActionBar().setBackgroundDrawable(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With titles hidden, the title text is switched off; otherwise the TitleColor preference
        // colors it, defaulting to FF40FF00.
        if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
            getSupportActionBar().setTitle(detailTitle);
            setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor",
                    "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }


        pullButton = (Button) findViewById(R.id.sync_pull);
        pushButton = (Button) findViewById(R.id.sync_push);

        pushStatusText = (TextView) findViewById(R.id.sync_push_text);
        // The push text inserts the EventName preference, or an empty string when none is stored.
        pushStatusText.setText(String.format(getString(R.string.sync_push_text), getPrefs()
                .getString("EventName", "")));

        // Both buttons get a fixed width of 225dp and are centered horizontally.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int w = displaymetrics.widthPixels;
        float px = 225 * (getResources().getDisplayMetrics().density);
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0 the button is
        // 450 pixels wide, and on a 1080-pixel screen the left margin is (1080 - 450) / 2 = 315.
        int pixel = (int) (px + 0.5f);
        int padding = (w - pixel) / 2;
        // One LayoutParams object is shared by both buttons, so they get the same width and
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixel, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, 0, 0);
        pushButton.setLayoutParams(params);
        pullButton.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The root view is released and cleared before the base class is destroyed, and SQLite is
        // asked to free spare memory afterwards.
        AppUtils.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
    }

    /**
     * When the string task finishes, its result becomes the payload sent to the votes URL.
     */
    protected class VotesFetchTask extends StringResultTask {

        @Override
        protected void onPostExecute(String result) {
            fetchVotes(result);
        }

        protected void fetchVotes(String payload) {
            // The URL is the WebSyncVotesURL base, then facebook_users/ or users/ depending on
            // web_sync_use_fb, then the web_sync_id, votes.xml and the API key: with id 42 and key
            // k the tail is users/42/votes.xml?key=k.
            StringBuilder builder = new StringBuilder(getPrefs().getString("WebSyncVotesURL", "http://api.eventsync.example/"));
            if (getPrefs().getBoolean("web_sync_use_fb", false)) {
                builder.append("facebook_users/");
            } else {
                builder.append("users/");
            }

            builder.append(getPrefs().getString("web_sync_id", null)).append("/votes.xml?key=")
                    .append(getPrefs().getString("DoStuffAPIKey", ""));

            // The URL and the payload are the result task's two parameters, and its response code
            // comes back through handleSyncResponse.
            new SyncResultTask().execute(builder.toString(), payload);
        }
    }

    /**
     * Receives the response code of the votes upload that fetchVotes starts.
     */
    protected class SyncResultTask extends CodeResultTask {
        @Override
        protected void onPostExecute(Integer responseCode) {
            handleSyncResponse(responseCode);
        }

        /**
         * The progress dialog is always dismissed. HTTP 200 shows the success message; any other
         * code (-1 when no answer came) shows a failure message.
         */
        protected void handleSyncResponse(Integer responseCode) {
            if (progressDialog != null) progressDialog.dismiss();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                MessageDialogFragment newFragment = MessageDialogFragment
                        .newInstanceWithOptionalTitle(R.string.sync_dialog_title, R.string.sync_dialog_message,
                                R.string.sync_dialog_positive, false);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            } else {
                MessageDialogFragment newFragment = MessageDialogFragment
                        .newInstance("Sync failed. Please try again.", getString(R.string.sync_dialog_positive));
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    protected class FavoritesUpdateTask extends ListResultTask {
        @Override
        protected void onPostExecute(List<String> results) {
            applyFavorites(results);
        }

        /**
         * A null result and an empty list both show the same no-schedule dialog naming the
         * EventWebSite preference; only a non-empty list changes stored favorites.
         */
        protected void applyFavorites(List<String> results) {
            if (results != null) {
                if (results.size() > 0) {
                    Resources res = getResources();
                    // All previous favorites need to be reset.
                    String uriString = String.format(res.getString(R.string.sync_reset_uri),
                            getPackageName(),
                            getPrefs().getLong("Selected_InstanceID", -1L));
                    Uri uri = Uri.parse(uriString);
                    getContentResolver().update(uri, null, null, null);

                    // All fetched item IDs are applied.
                    for (int i = 0; i < results.size(); i++) {
                        uriString = String.format(res.getString(R.string.sync_update_uri),
                                getPackageName(),
                                results.get(i));
                        uri = Uri.parse(uriString);
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("Favorite", 1);
                        getContentResolver().update(uri, updateValues, null, null);
                    }

                    MessageDialogFragment newFragment = MessageDialogFragment
                            .newInstanceWithOptionalTitle(R.string.sync_dialog_title, R.string.sync_dialog_message,
                                    R.string.sync_dialog_positive, false);
                    newFragment.setCancelable(false);
                    newFragment.show(getSupportFragmentManager(), "dialog");
                } else {
                    Resources res = getResources();
                    MessageDialogFragment newFragment = MessageDialogFragment
                            .newInstanceWithTitle(res.getString(R.string.sync_no_sched_dialog_title),
                                    String.format(res.getString(R.string.sync_no_sched_dialog_message),
                                            getPrefs().getString("EventWebSite", "")),
                                    res.getString(R.string.sync_no_sched_dialog_positive), false);
                    newFragment.setCancelable(false);
                    newFragment.show(getSupportFragmentManager(), "dialog");
                }
            } else {
                Resources res = getResources();
                MessageDialogFragment newFragment = MessageDialogFragment
                        .newInstanceWithTitle(res.getString(R.string.sync_no_sched_dialog_title),
                                String.format(res.getString(R.string.sync_no_sched_dialog_message),
                                        getPrefs().getString("EventWebSite", "")),
                                res.getString(R.string.sync_no_sched_dialog_positive), false);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
            // The progress dialog is dismissed last, after the message dialog has been shown on
            // every path.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Opens a non-cancelable confirmation naming the EventName preference; the answer goes to
     * pullCallback, a SyncDownloadListener bound to this activity.
     */
    public void pullSyncSched(View view) {
        Resources res = getResources();
        ConfirmDialogFragment newFragment = ConfirmDialogFragment
                .newInstance(res.getString(R.string.sync_pull_button),
                        String.format(res.getString(R.string.sync_pull_dialog_message),
                                getPrefs().getString("EventName", "")),
                        res.getString(R.string.sync_pull_dialog_positive),
                        res.getString(R.string.sync_pull_dialog_negative));
        newFragment.setListener(pullCallback);
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Same flow as the pull button, but with the push strings and pushCallback, a
     * SyncUploadListener bound to this activity.
     */
    public void pushSyncSched(View view) {

        Resources res = getResources();
        ConfirmDialogFragment newFragment = ConfirmDialogFragment
                .newInstance(res.getString(R.string.sync_push_button),
                        String.format(res.getString(R.string.sync_push_dialog_message),
                                getPrefs().getString("EventName", "")),
                        res.getString(R.string.sync_push_dialog_positive),
                        res.getString(R.string.sync_push_dialog_negative));
        newFragment.setListener(pushCallback);
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }
}
