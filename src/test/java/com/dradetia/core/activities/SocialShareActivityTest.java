/*
 * Checks the text that the share screen hands to the system chooser. sharedText builds
 * SocialShareActivity from an intent, waits until the activity is finishing, and unwraps the
 * started chooser to its ACTION_SEND text/plain intent to read EXTRA_TEXT. The tests feed it a
 * menu entry's intent, the intent started by a detail screen's share button, and hand-built
 * intents with message and link extras, after the shipped guide is installed before each test.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;
import com.obvavia.virginmobilefreefest.activities.SocialShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SocialShareActivityTest {

	@Before
	public void installGuide() throws Exception {
		ShippedGuide.install();
	}

	/** The text that the share screen started with this intent hands to the chooser. */
	static String sharedText(Intent intent) throws InterruptedException {
		assertEquals("com.obvavia.virginmobilefreefest.activities.SocialShareActivity", intent.getComponent().getClassName());
		Activity share = Robolectric.buildActivity(SocialShareActivity.class, intent).setup().get();
		// The chooser is read only once the screen is finishing, so its start has already been
		// queued.
		AppStart.until(share::isFinishing);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is carried inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void tellFriendsAndTheDetailShareButtonShareTheirCaptions() throws Exception {
		assertEquals("I'm at Park Music Days!", sharedText(ShippedGuide.menuIntent(107, 107L, "Tell Friends", "")));

		DataDetailActivity detail = Robolectric.buildActivity(DataDetailActivity.class,
				ShippedGuide.menuIntent(127, 127L, "Headliner Set", "")).setup().get();
		View pager = detail.findViewById(R.id.pager);
		// The detail pager fills in later, so the share button is clicked only once the
		// description has text.
		AppStart.until(() -> ((TextView) pager.findViewById(R.id.detail_description)).length() > 0);
		pager.findViewById(R.id.detail_button_social).performClick();
		assertEquals("Seeing Northbound at Park Music Days!", sharedText(shadowOf(detail).getNextStartedActivity()));
	}

	@Test
	public void aLinkFollowsTheMessage() throws Exception {
		// An explicit component by class name; each case copies it with new Intent(share), so
		// extras never carry over between cases.
		Intent share = new Intent().setClassName("com.obvavia.virginmobilefreefest",
				"com.obvavia.virginmobilefreefest.activities.SocialShareActivity");
		// A message and a link are joined with " - ", while a link alone is shared as it stands.
		assertEquals("Big news - http://www.example.com/news/1", sharedText(new Intent(share)
				.putExtra("com.dradetia.message", "Big news").putExtra("com.dradetia.link", "http://www.example.com/news/1")));
		assertEquals("http://www.example.com/news/2", sharedText(new Intent(share)
				.putExtra("com.dradetia.link", "http://www.example.com/news/2")));
	}
}
