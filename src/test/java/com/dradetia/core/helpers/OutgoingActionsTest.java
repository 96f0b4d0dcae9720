/*
 * Robolectric tests check the intents the app hands to other apps for links, directions, e-mail
 * and SMS, built from menu commands and from the buttons on event 127's detail page. The @Before
 * gives that event a phone number, ticket, website and directions URL, and these values are what
 * the detail-page assertions expect to see back after the app reworks them. openNorthbound, click
 * and assertBrowser are shared by the tests: open the page, press a button and catch the intent it
 * starts, then check that it is a browser view. With the looper paused, asynchronous page loading
 * has to be waited for explicitly.
 */
package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Links, directions, e-mail and SMS handed to the other apps. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OutgoingActionsTest {

	@Before
	public void installGuide() throws Exception {
		// install returns the guide's preferences, which are then used to turn on the event item
		// actions for event 127.
		AppPreferences prefs = ShippedGuide.install();
		// Event 127 with every outgoing action and the data they need.
		prefs.edit().putString("EventItemActions", "127").commit();
		ShippedGuide.execSQL("UPDATE Events SET PhoneNumber = ?, TicketUrl = ?, WebsiteUrl = ?, DirectionsUrl = ? WHERE _id = 127",
				"5550123", "tickets.example/northbound", "https://www.example.com/northbound",
				"http://maps.google.com/maps?saddr=Current%20Location&daddr=Great+Lawn");
	}

	/** Event 127's detail page, opened as the menu does. */
	static DataDetailActivity openNorthbound() throws InterruptedException {
		// setup() drives the activity through create, start and resume, using the intent the menu
		// would send for event 127.
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class,
				ShippedGuide.menuIntent(127, 127, "Headliner Set", "")).setup().get();
		View page = activity.findViewById(R.id.pager);
		// The detail page fills in after the activity is up, so this waits for the ticket button
		// to exist before any button is clicked; without it, findViewById in click could return
		// null.
		AppStart.until(() -> page.findViewById(R.id.detail_button_ticket) != null);
		return activity;
	}

	/**
	 * Returns null when the click starts no activity, which makes the following assertion fail
	 * with a NullPointerException rather than a mismatch.
	 */
	static Intent click(DataDetailActivity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The data is compared as a Uri, and the type must be exactly text/html, so a plain
	 * ACTION_VIEW intent without that type fails here.
	 */
	static void assertBrowser(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
		assertEquals("text/html", intent.getType());
	}

	/** The menu's links (codes 103, 113, 117) and the detail page's buttons open the browser. */
	@Test
	public void menuLinksAndDetailButtonsOpenTheBrowser() throws Exception {
		assertBrowser("http://www.example.com/", ShippedGuide.menuIntent(103, 103, "Website", "http://www.example.com/"));
		assertBrowser("http://www.example.com/tickets", ShippedGuide.menuIntent(117, 117, "Tickets", "http://www.example.com/tickets"));
		// For code 113 the argument is "label|URL", and only the part after the bar becomes the
		// link.
		assertBrowser("http://www.example.com/blog", ShippedGuide.menuIntent(113, 113, "Blog", "Blog|http://www.example.com/blog"));

		DataDetailActivity detail = openNorthbound();
		assertBrowser("http://tickets.example/northbound", click(detail, R.id.detail_button_ticket));
		assertBrowser("https://www.example.com/northbound", click(detail, R.id.detail_button_web));
	}

	/** Without a network no browser opens: the user is told instead. */
	@Test
	public void linksWithoutANetworkShowTheNoNetworkDialog() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes ConnectivityManager report no connection, which is the
		// condition the menu command checks before opening a link.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FragmentActivity menu = ShippedGuide.runMenuCommand(103, 103, "Website", "http://www.example.com/");
		// getNextStartedActivity returns null when nothing was started, which proves the browser
		// was never launched.
		assertNull(shadowOf(menu).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No Network Available", shadowOf(dialog).getTitle().toString());
	}

	/** Directions (code 109 and the detail button) go to Google Maps, from wherever the user is. */
	@Test
	public void directionsOpenGoogleMapsWithoutTheCurrentLocationStart() throws Exception {
		// The intents name this exact component, so they go straight to the Maps activity and not
		// to a chooser.
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		Intent menu = ShippedGuide.menuIntent(109, 109, "Directions",
				"http://maps.google.com/maps?saddr=Current%20Location&daddr=Central+Park");
		assertEquals(Intent.ACTION_VIEW, menu.getAction());
		assertEquals(maps, menu.getComponent());
		// The saddr=Current%20Location parameter has been removed, leaving only daddr.
		assertEquals(Uri.parse("http://maps.google.com/maps?daddr=Central+Park"), menu.getData());

		Intent detail = click(openNorthbound(), R.id.detail_button_directions);
		assertEquals(maps, detail.getComponent());
		// The detail button applies the same rewrite to the DirectionsUrl set in the @Before.
		assertEquals(Uri.parse("http://maps.google.com/maps?daddr=Great+Lawn"), detail.getData());
	}

	/** "Email Us" (code 120) and "Text Us" (code 121) offer the mail and messaging apps, filled in. */
	@Test
	public void emailAndTextOfferTheAppsWithRecipientAndText() {
		// The argument is split at the bar into recipient and subject, and the send intent is
		// wrapped in a chooser, so it is read back from EXTRA_INTENT.
		Intent chooser = ShippedGuide.menuIntent(120, 120, "Email Us", "info@example.com|Park Music Days");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals(Uri.parse("mailto:info@example.com"), email.getData());
		assertEquals("Park Music Days", email.getStringExtra(Intent.EXTRA_SUBJECT));

		// For SMS the same split gives the number, put in the "address" extra, and the body, put
		// in "sms_body", on a VIEW intent of the mms-sms type.
		chooser = ShippedGuide.menuIntent(121, 121, "Text Us", "5550100|Park Music Days");
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5550100", sms.getStringExtra("address"));
		assertEquals("Park Music Days", sms.getStringExtra("sms_body"));
	}
}
