/*
 * Checks that dialling a number always goes through a confirmation prompt. The two helpers do the
 * looper work: prompt() idles the main looper so the posted dialog is shown and checks its message
 * for the number, and press() clicks a button and idles again so the resulting call intent or
 * dismissal has run. Both routes are covered, the "Call Us" menu command and the phone button on
 * an event's detail page. Each check waits until the prompt is answered.
 */
package com.dradetia.core.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Calling a number, after the user confirms it. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialPromptDialogTest {

	/**
	 * Kept from install() so the test can switch on the detail page's phone button before opening
	 * it.
	 */
	private AppPreferences prefs;

	@Before
	public void installGuide() throws Exception {
		prefs = ShippedGuide.install();
	}

	/**
	 * The number is matched exactly as stored, so "555-0123" keeps its dashes in the message.
	 */
	static AlertDialog prompt(String number) {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Would you like to call " + number + "?",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	/**
	 * The idle after the click lets the button's handler, which may start the call activity,
	 * finish before the caller checks for started activities.
	 */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** "Call Us" (code 122) and the detail page's phone button ask, then call the number. */
	@Test
	public void callUsAndThePhoneButtonCallTheNumberOnceConfirmed() throws Exception {
		// Menu code 122 carries the number to dial as its data string.
		FragmentActivity menu = ShippedGuide.runMenuCommand(122, 122, "Call Us", "5550100");
		press(prompt("5550100"), DialogInterface.BUTTON_POSITIVE);
		// The call is started from the menu activity, so it is read from that activity's shadow.
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550100"), call.getData());

		// The phone button (16) on event 127, which gets a number.
		prefs.edit().putString("EventItemActions", "16").commit();
		// Event 127 gets a number before its page is built, so the page can show the phone button.
		ShippedGuide.execSQL("UPDATE Events SET PhoneNumber = ? WHERE _id = 127", "555-0123");
		DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class,
				ShippedGuide.menuIntent(127, 127, "Headliner Set", "")).setup().get();
		// The detail views fill in after setup, so the test waits for the button to exist.
		AppStart.until(() -> detail.findViewById(R.id.detail_button_phone) != null);
		detail.findViewById(R.id.detail_button_phone).performClick();
		AlertDialog dialog = prompt("555-0123");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Declining must start nothing at all.
		assertNull(shadowOf(detail).getNextStartedActivity());
		// A second tap prompts again; declining once does not block later calls.
		detail.findViewById(R.id.detail_button_phone).performClick();
		press(prompt("555-0123"), DialogInterface.BUTTON_POSITIVE);
		// The tel URI keeps the number exactly as stored, dashes included.
		assertEquals(Uri.parse("tel:555-0123"), shadowOf(detail).getNextStartedActivity().getData());
	}
}
