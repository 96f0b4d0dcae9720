/*
 * Opens info screens from menu intents and reads their rows. The static helpers open an intent as
 * an EventInfoActivity and wait for an exact row count, find the list, join a row's two text lines
 * with " | ", and tap a row. One test lists the top page and opens its sub-pages on a new screen.
 * The other opens one page's sub-pages through menu code 116 and checks that a link opens the
 * browser while a page without one opens nothing.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

/** The festival's info pages. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EventInfoActivityTest {

	@Before
	public void installGuide() throws Exception {
		ShippedGuide.install();
	}

	/** Opens the info screen the intent names and waits for its rows. */
	static EventInfoActivity openInfo(Intent intent, int rows) throws InterruptedException {
		// Guards against the wrong screen being built from the intent: it must name the app's
		// EventInfoActivity subclass.
		assertEquals("com.obvavia.virginmobilefreefest.activities.EventInfoActivity", intent.getComponent().getClassName());
		EventInfoActivity activity = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.EventInfoActivity.class, intent).setup().get();
		// Waits for exactly this many row views, so a caller passing 2 fails by timeout if a third
		// row appears.
		AppStart.until(() -> list(activity).getChildCount() == rows);
		return activity;
	}

	static ListView list(EventInfoActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Gives "title | text", for example "Getting There | Take the shuttle from Central Station.".
	 */
	static String row(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.list_item_row1)).getText() + " | "
				+ ((TextView) list.getChildAt(position).findViewById(R.id.list_item_row2)).getText();
	}

	/**
	 * Passes the adapter's id for the position, as a real tap would.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Menu code 12 lists the top pages; a page with sub-pages opens them on a new screen. */
	@Test
	public void festivalInfoListsThePagesAndOpensTheSubPages() throws Exception {
		EventInfoActivity top = openInfo(ShippedGuide.menuIntent(12, 12, "Festival Info", ""), 1);
		assertEquals("Festival Info", top.getSupportActionBar().getTitle().toString());
		assertEquals("About Park Music Days | Two days of free music in the park.", row(list(top), 0));
		tap(list(top), 0);
		// The tapped page's sub-pages open as another EventInfoActivity, built here from the
		// started intent and expected to show 2 rows.
		ListView sub = list(openInfo(shadowOf(top).getNextStartedActivity(), 2));
		assertEquals("Getting There | Take the shuttle from Central Station.", row(sub, 0));
		assertEquals("What to Bring | Sunscreen, a water bottle and a blanket.", row(sub, 1));
	}

	/**
	 * Menu code 116 opens the sub-pages of the page its data names; a page with a link opens the
	 * browser, a last-level page without one opens nothing.
	 */
	@Test
	public void menuCode116OpensOnePagesSubPagesAndLinksOpenTheBrowser() throws Exception {
		ShippedGuide.execSQL("UPDATE EventInfo SET Url = ? WHERE _id = 3", "www.example.com/bring");
		// The menu data "1" names the page whose sub-pages are listed.
		EventInfoActivity activity = openInfo(ShippedGuide.menuIntent(116, 116, "About Park Music Days", "1"), 2);
		ListView sub = list(activity);
		tap(sub, 0);
		// Null means the tap on a last-level page without a link started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(sub, 1);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.example.com/bring"), browser.getData());
	}
}
