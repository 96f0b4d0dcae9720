/*
 * Drives the web-sync screens against a local WebSyncServer. Each test seeds favourites through
 * the app's content provider. It then either signs in from Settings or stores an account id in the
 * preferences directly. Finally it confirms a pull or push on SyncActivity and checks the
 * favourites table or the server's stored votes. The before-method must run first, because it
 * installs the shipped guide, registers the accounts and points all three sync URLs at the server;
 * the after-method stops the server. The helpers share one pattern: click, idle the main looper so
 * the dialog fragment tagged "dialog" is shown, then act on that dialog.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.WebSyncServer;

@RunWith(AppTestRunner.class)
public class WebSyncTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own server and no accounts
	 * or votes carry over.
	 */
	private final WebSyncServer server = new WebSyncServer();
	private AppPreferences prefs;

	@Before
	public void shippedGuideAndSyncService() throws Exception {
		prefs = ShippedGuide.install();
		// The tests rely on alice signing in as id "1", and on id "2" being the account whose
		// votes include "999".
		server.addUser("alice", "secret", "", Arrays.asList("2", "127"));
		server.addUser("bob", "pw", "", Arrays.asList("2", "999"));
		// Port 0 lets the system pick a free port, which getPort reads back for the URLs below.
		server.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		// Auth, sync and votes calls all go to the same local server; commit writes synchronously,
		// so the preferences hold before any activity starts.
		prefs.edit().putString("WebSyncAuthURL", base).putString("WebSyncURL", base).putString("WebSyncVotesURL", base).commit();
	}

	@After
	public void stopService() {
		server.stop();
	}

	/** Settings as menu command 102 opens it: web sync is offered when the skin enables it. */
	private SettingsActivity openSettings() {
		return (SettingsActivity) Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.SettingsActivity.class,
				ShippedGuide.menuIntent(102, 102, "Settings", "")).setup().get();
	}

	private void signIn(SettingsActivity settings, String user, String password) {
		settings.findViewById(R.id.settings_web_sync).performClick();
		// Idling runs the pending fragment transaction, so the login dialog exists before dialog()
		// looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog login = dialog(settings);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling again lets the click's handling run before the caller starts waiting on its
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog the activity shows, or null between two dialogs. */
	private static AlertDialog dialog(FragmentActivity activity) {
		DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		// Null when no fragment has the tag, so callers can poll until a new dialog appears.
		return shown != null ? (AlertDialog) shown.getDialog() : null;
	}

	/** Confirms the dialog of a sync button and waits until the result message replaces it. */
	private void confirm(SyncActivity sync, int button) throws InterruptedException {
		sync.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog question = dialog(sync);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Compares by identity, so the wait ends only when a dialog other than the confirmation is
		// up, which is the result message of the background sync.
		AppStart.until(() -> dialog(sync) != null && dialog(sync) != question);
	}

	private List<String> favoriteEvents() {
		// Sends the statement as the selection of the provider's sql path; ParentType 2 marks
		// events, and ordering by ParentID makes the list comparable, with the ids read as
		// strings.
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + "/sql"), null,
				"SELECT ParentID FROM UserData WHERE ParentType = 2 AND Favorite = 1 ORDER BY ParentID", null, null);
		List<String> ids = new ArrayList<String>();
		while (cursor.moveToNext())
			ids.add(cursor.getString(0));
		cursor.close();
		return ids;
	}

	private void favorite(long eventId) {
		ContentValues values = new ContentValues();
		values.put("ParentID", eventId);
		values.put("ParentType", 2);
		values.put("Favorite", 1);
		// Stars the event by inserting a ParentType 2, Favorite 1 row through the provider's
		// userdata path for that id.
		context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + "/userdata/" + eventId), values);
	}

	/** Signing in on Settings opens the sync screen; pulling makes the account's schedule the favourites. */
	@Test
	public void signedInUserPullsTheAccountsScheduleAsFavorites() throws Exception {
		// Event 1 is starred first to show the pull replaces local favourites rather than merging:
		// afterwards only "2" and "127" remain.
		favorite(1);
		SettingsActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_web_sync).getVisibility());
		signIn(settings, "alice", "secret");
		// A successful sign-in finishes Settings and starts the sync screen; that started intent
		// is reused below.
		AppStart.until(settings::isFinishing);
		assertEquals("1", prefs.getString("web_sync_id", null));
		Intent next = shadowOf(settings).getNextStartedActivity();
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, next).setup().get();

		confirm(sync, R.id.sync_pull);
		assertEquals(Arrays.asList("2", "127"), favoriteEvents());
	}

	/**
	 * Pushing replaces the account's votes for this festival's events with the device's
	 * favourites and keeps its votes for events of other festivals.
	 */
	@Test
	public void pushReplacesThisFestivalsVotesAndKeepsOthers() throws Exception {
		favorite(1);
		favorite(3);
		// Stores the account id directly, skipping sign-in.
		prefs.edit().putString("web_sync_id", "2").commit();
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		confirm(sync, R.id.sync_push);
		assertEquals(context.getString(R.string.sync_dialog_message), shadowOf(dialog(sync)).getMessage());
		// The account's "2" is replaced by the device's 1 and 3, while "999", a vote of another
		// festival, is kept and stays first.
		assertEquals(Arrays.asList("999", "1", "3"), server.getVotes("2"));
	}

	/**
	 * A refused sign-in forgets the name and password and stays on Settings; an account with an
	 * empty schedule is reported and leaves the favourites alone.
	 */
	@Test
	public void refusedSignInAndEmptyScheduleChangeNothing() throws Exception {
		// Carol has no votes; the pull below with id "3" expects the no-schedule title and
		// unchanged favourites.
		server.addUser("carol", "pw", "", new ArrayList<String>());
		favorite(1);
		SettingsActivity settings = openSettings();
		signIn(settings, "alice", "wrong");
		// The login dialog has a username field, so waiting for a dialog without one waits for the
		// error message that replaces it.
		AppStart.until(() -> dialog(settings) != null && dialog(settings).findViewById(R.id.username) == null);
		assertEquals(context.getString(R.string.web_sync_error_dialog_message), shadowOf(dialog(settings)).getMessage());
		assertNull(prefs.getString("web_sync_username", null));
		assertNull(prefs.getString("web_sync_id", null));
		assertFalse(settings.isFinishing());

		prefs.edit().putString("web_sync_id", "3").commit();
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		confirm(sync, R.id.sync_pull);
		assertEquals(context.getString(R.string.sync_no_sched_dialog_title), shadowOf(dialog(sync)).getTitle());
		assertEquals(Arrays.asList("1"), favoriteEvents());
	}

	/** Pushing for an account the service doesn't know closes the progress and says the sync failed. */
	@Test
	public void pushToUnknownAccountReportsFailure() throws Exception {
		favorite(1);
		prefs.edit().putString("web_sync_id", "9").commit();
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		confirm(sync, R.id.sync_push);
		// Reads the activity's progressDialog field directly to check it was dismissed by the time
		// the failure message shows.
		assertFalse(sync.progressDialog.isShowing());
		assertEquals("Sync failed. Please try again.", shadowOf(dialog(sync)).getMessage());
	}
}
