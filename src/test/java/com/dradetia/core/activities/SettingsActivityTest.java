/*
 * Robolectric tests of the Settings screen's feedback pane and its Facebook button. A
 * MockWebServer on the loopback address takes the feedback post, and openSettings writes its URL
 * into the FeedbackFormURL preference before Settings is built, so setUp must run before
 * openSettings. setUp also makes AsyncTasks run inline, so by the time a click returns the post
 * has been sent, while the result dialog only appears after the main looper is drained.
 * clickSlider switches panes by button text, and shownDialog with message read the latest
 * AlertDialog.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A fresh server for each test, started in setUp and shut down in tearDown.
	 */
	private final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and the loopback address keeps the server local
		// to the test.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		// The app's AsyncTasks run at once on the thread that starts them; their results still
		// arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Menu command 102 opens Settings; feedback typed on its "Send Feedback" pane reaches the form. */
	@Test
	public void feedbackFromTheSettingsCommandIsPostedToTheForm() throws Exception {
		// The response must be queued before the click, because the inline executor sends the post
		// during performClick; a 200 counts as success.
		server.enqueue(new MockResponse().setResponseCode(200));
		SettingsActivity settings = openSettings();

		clickSlider(settings, "Send Feedback");
		assertEquals(View.VISIBLE, settings.findViewById(AppResources.IdRes.settings_feedback).getVisibility());
		((EditText) settings.findViewById(AppResources.IdRes.settings_feedback_email)).setText("fan@example.com");
		((EditText) settings.findViewById(AppResources.IdRes.settings_feedback_text)).setText("More shade, please");
		settings.findViewById(com.obvavia.virginmobilefreefest.R.id.settings_feedback_send).performClick();

		// A timeout of 0 is enough because the request was already made during the click; null
		// means no form was posted.
		RecordedRequest request = server.takeRequest(0, TimeUnit.SECONDS);
		assertNotNull("no form posted", request);
		String body = request.getBody().readUtf8();
		// The body is form-encoded: spaces become "+", "@" becomes "%40" and "," becomes "%2C", so
		// "More shade, please" arrives as "More+shade%2C+please".
		assertTrue(body, body.contains("entry.0.single=Park+Music+Days"));
		assertTrue(body, body.contains("entry.3.single=Compliment"));
		assertTrue(body, body.contains("entry.4.single=fan%40example.com"));
		assertTrue(body, body.contains("entry.5.single=More+shade%2C+please"));
		// shownDialog drains the main looper first, since the post's result is delivered through
		// it.
		AlertDialog dialog = shownDialog();
		assertEquals(app.getString(AppResources.StringRes.feedback_success_dialog), message(dialog));
	}

	/** Feedback needs an e-mail address and a comment; a post the form refuses is reported. */
	@Test
	public void feedbackNeedsAnEmailAndACommentAndReportsARefusedPost() throws Exception {
		SettingsActivity settings = openSettings();
		clickSlider(settings, "Send Feedback");
		View send = settings.findViewById(com.obvavia.virginmobilefreefest.R.id.settings_feedback_send);

		// With both fields empty the e-mail is checked first; only once it is filled does the
		// missing comment show.
		send.performClick();
		assertEquals("Please enter your email address.", message(shownDialog()));
		// Each dialog is dismissed, so a later shownDialog fails if no new dialog appears instead
		// of passing on this one.
		shownDialog().dismiss();
		((EditText) settings.findViewById(AppResources.IdRes.settings_feedback_email)).setText("fan@example.com");
		send.performClick();
		assertEquals("Please enter a comment.", message(shownDialog()));
		shownDialog().dismiss();
		// Neither failed check may have sent anything to the server.
		assertEquals(0, server.getRequestCount());

		// A 500 answer makes the form's refusal the case under test.
		server.enqueue(new MockResponse().setResponseCode(500));
		((EditText) settings.findViewById(AppResources.IdRes.settings_feedback_text)).setText("Hello");
		send.performClick();
		// The refused post is still sent exactly once.
		assertEquals(1, server.getRequestCount());
		assertEquals(app.getString(AppResources.StringRes.feedback_fail_dialog), message(shownDialog()));
	}

	/** Signing in to Facebook from Settings changes its button, and not the button of a Settings closed before. */
	@Test
	public void facebookSignInReachesOnlyTheOpenSettings() throws Exception {
		Intent intent = AppStart.openFromMenu(AppStart.startToMain().get(), "Settings");
		ActivityController<com.obvavia.virginmobilefreefest.activities.SettingsActivity> closed = Robolectric
				.buildActivity(com.obvavia.virginmobilefreefest.activities.SettingsActivity.class, intent).setup();
		ImageButton closedButton = (ImageButton) closed.get().findViewById(AppResources.IdRes.settings_fb);
		// The first Settings is destroyed before the second is built from the same intent; its
		// button is kept to check it is left alone.
		closed.pause().stop().destroy();
		SettingsActivity settings = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.SettingsActivity.class, intent)
				.setup().get();
		ImageButton button = (ImageButton) settings.findViewById(AppResources.IdRes.settings_fb);
		button.performClick();
		// getCreatedFromResId tells which drawable the button now holds: the logout image on the
		// open screen, the login image on the closed one.
		assertEquals(AppResources.drawable.fb_logout_button, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(AppResources.drawable.fb_login_button, shadowOf(closedButton.getDrawable()).getCreatedFromResId());
	}

	/**
	 * The main screen is started before the URL is written, and the URL is written before Settings
	 * is built from the menu intent, so Settings finds the server's address.
	 */
	private SettingsActivity openSettings() throws InterruptedException {
		Activity main = AppStart.startToMain().get();
		// The skin's form, as the guide's settings would name it.
		AppPreferences.getInstance(app).edit().putString("FeedbackFormURL", server.url("/formResponse").toString()).commit();
		Intent intent = AppStart.openFromMenu(main, "Settings");
		return Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.SettingsActivity.class, intent)
				.setup().get();
	}

	private static void clickSlider(SettingsActivity settings, String name) {
		// The first child of the filter scroll view holds one Button per pane. Every child is cast
		// to Button, so a child of any other kind fails with a ClassCastException.
		ViewGroup slider = (ViewGroup) ((ViewGroup) settings.findViewById(AppResources.IdRes.filter_scoll)).getChildAt(0);
		for (int i = 0; i < slider.getChildCount(); i++) {
			if (((Button) slider.getChildAt(i)).getText().toString().equals(name)) {
				slider.getChildAt(i).performClick();
				// The main looper is drained so the pane switch has run before the test looks at
				// the pane.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no button's text equals the name exactly.
		throw new AssertionError("no slider button " + name);
	}

	private static AlertDialog shownDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		// Fails unless the latest dialog is an AlertDialog that is still showing.
		assertTrue("no dialog shown", ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		// The standard android.R.id.message view holds an AlertDialog's message text.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
