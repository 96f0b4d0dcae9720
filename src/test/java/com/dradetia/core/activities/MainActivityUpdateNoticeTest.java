package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.fragments.dialogs.AppUpdateDialogFragment;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityUpdateNoticeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final CloudServer cloud = CloudServer.asCloudDirectory();

	/** The cloud's update notice (versioncode 2 > 1): the main screen offers the update, and next time shows the message once. */
	@Test
	public void outdatedAppIsOfferedTheUpdateThenShownTheMessageOnce() throws Exception {
		ActivityController<? extends MainActivity> main = AppStart.startToMain();
		AppUpdateDialogFragment update = (AppUpdateDialogFragment) notice(main);
		AlertDialog dialog = (AlertDialog) update.getDialog();
		assertEquals("A new version of the guide is out, with this year's schedule.", shadowOf(dialog).getMessage().toString());
		shadowOf(main.get()).clearNextStartedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.obvavia.virginmobilefreefest", store.getDataString());

		MessageDialogFragment message = (MessageDialogFragment) notice(restart(main));
		assertEquals("Gates open at noon on both days.", shadowOf((AlertDialog) message.getDialog()).getMessage().toString());
		assertNull(notice(restart(main)));
	}

	/**
	 * An app as new as the notice gets no update offer but a new message, once, and its count of
	 * checks goes back to 0; an outdated app is offered the update on the first check and every
	 * fifth after it.
	 */
	@Test
	public void updateIsOfferedOnlyToAnOlderVersionEveryFifthCheck() throws Exception {
		cloud.answer("/android-appupdateversion.xml", new MockResponse().setBody(
				"<appupdate><versioncode>1</versioncode><messageversion>4</messageversion><message>Rain plan</message></appupdate>"));
		ActivityController<? extends MainActivity> main = AppStart.startToMain();
		AppPreferences prefs = AppPreferences.getInstance(app);
		prefs.edit().putInt("CheckAppUpdateCount", 3).commit();
		assertEquals(MessageDialogFragment.class, notice(main).getClass());
		assertEquals(0, prefs.getInt("CheckAppUpdateCount", -1));
		assertEquals(4, prefs.getInt("AppMessageVersion", -1));
		assertNull(notice(restart(main)));

		cloud.answer("/android-appupdateversion.xml", new MockResponse().setBody(
				"<appupdate><versioncode>2</versioncode><updatemessage>Update</updatemessage></appupdate>"));
		prefs.edit().putInt("CheckAppUpdateCount", 4).commit();
		assertNull(notice(restart(main)));
		assertNull(notice(restart(main)));
		assertEquals(AppUpdateDialogFragment.class, notice(restart(main)).getClass());
	}

	/** A new main screen, as the next start of the app gives. */
	private static ActivityController<? extends MainActivity> restart(ActivityController<? extends MainActivity> main) {
		return Robolectric.buildActivity(main.get().getClass(), main.get().getIntent()).setup();
	}

	/**
	 * Resumes the main screen until it has checked the notice that the update service fetched for it,
	 * and returns the notice dialog it then shows, or null.
	 */
	private static DialogFragment notice(ActivityController<? extends MainActivity> main) throws InterruptedException {
		AppStart.until(() -> main.get().pendingUpdateIndex != null);
		AppStart.until(() -> {
			main.pause().resume();
			return main.get().pendingUpdateIndex == null;
		});
		return (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("dialog");
	}
}
