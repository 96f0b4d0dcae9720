/*
 * Drives DataDetailActivity under Robolectric against the guide installed afresh before each test,
 * starting it from menu or list intents and checking what its pager page shows. With the looper
 * paused, loaded text arrives later, so each test waits for a known value through AppStart.until
 * before it asserts. Navigation is checked by capturing the intent an activity starts and building
 * a second activity from that intent. The static helpers read a view's text, click a view by its
 * text, and read the first row's name or the pager's current page.
 */
package com.obvavia.virginmobilefreefest.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.views.ViewPager;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.ShippedGuide;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DataDetailActivityTest {

	/**
	 * Written by the tests before they build an activity, so each option is committed before the
	 * screen first reads it.
	 */
	private AppPreferences prefs;

	@Before
	public void installGuide() throws Exception {
		prefs = ShippedGuide.install();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the page
	 * has no such view.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static void clickText(View page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the first match is
		// clicked; with no match, get(0) throws IndexOutOfBoundsException and the test fails.
		page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/**
	 * The menu's "Headliner Set" (code 127) shows the event; its Artists tab leads to the artist,
	 * also with the artists' votes on.
	 */
	@Test
	public void menuEntryShowsTheEventAndItsArtistsTabOpensTheArtist() throws Exception {
		prefs.edit().putString("ItemRatingOptions", "255").commit();
		Intent intent = ShippedGuide.menuIntent(127, 127, "Headliner Set", "");
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		View page = activity.findViewById(R.id.pager);
		// The event row loads asynchronously; the third line is the first value waited for, and
		// the other fields are read only after it has appeared.
		AppStart.until(() -> "Main Stage".equals(text(page, R.id.detail_line3)));
		assertEquals("Event", activity.getSupportActionBar().getTitle().toString());
		assertEquals("8:30 PM - 10:30 PM", text(page, R.id.detail_line2));
		assertEquals("Saturday's headline set.", text(page, R.id.detail_description));

		clickText(page, "Artists");
		ListView artists = (ListView) page.findViewById(android.R.id.list);
		// The Artists tab reuses the page's android.R.id.list; one child means the headliner set
		// has exactly one artist.
		AppStart.until(() -> artists.getChildCount() == 1);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.detail_description_scroll).getVisibility());
		artists.performItemClick(artists.getChildAt(0), 0, artists.getItemIdAtPosition(0));
		// Robolectric records the intent instead of launching it, so the extras can be checked and
		// then replayed.
		Intent artist = shadowOf(activity).getNextStartedActivity();
		assertEquals(DataDetailActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals(3, artist.getIntExtra("com.dradetia.detail_type", 0));
		// The artist's own id is 128, and the event it was opened from travels as the parent id.
		assertEquals(128, artist.getLongExtra("com.dradetia.id", 0));
		assertEquals(127, artist.getLongExtra("com.dradetia.parent_id", 0));

		DataDetailActivity artistActivity = Robolectric.buildActivity(DataDetailActivity.class, artist).setup().get();
		View artistPage = artistActivity.findViewById(R.id.pager);
		AppStart.until(() -> "Indie rock headliners.".equals(text(artistPage, R.id.detail_description)));
		assertEquals("Artist", artistActivity.getSupportActionBar().getTitle().toString());
	}

	/**
	 * A detail opened from a list (the schedule) pages over the whole list, opens on the row that was
	 * tapped, and a swipe moves the screen's item to the next row.
	 */
	@Test
	public void detailFromTheScheduleOpensOnTheTappedRowAndSwipesToTheNext() throws Exception {
		// Swipe to navigate (512) besides the shipped share and notes actions.
		prefs.edit().putString("EventItemActions", "545").commit();
		Intent listIntent = ShippedGuide.menuIntent(2, 2, "Schedule", "");
		DataListActivity list = Robolectric.buildActivity(DataListActivity.class, listIntent).setup().get();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Four rows are the whole schedule; the row at position 2 is the one tapped.
		AppStart.until(() -> rows.getChildCount() == 4);
		rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
		Intent detail = shadowOf(list).getNextStartedActivity();

		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class, detail).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The detail pager holds one page per schedule row, so its count matches the list's four
		// rows.
		AppStart.until(() -> pager.getAdapter().getCount() == 4);
		assertEquals(2, pager.getCurrentItem());
		AppStart.until(() -> "Saturday's headline set.".equals(text(currentPage(activity), R.id.detail_description)));
		// itemId follows the pager: position 2 is event 127, and after moving to position 3 it
		// becomes event 3.
		assertEquals(127, activity.itemId);

		pager.setCurrentItem(3);
		AppStart.until(() -> "An acoustic afternoon set.".equals(text(currentPage(activity), R.id.detail_description)));
		assertEquals(3, activity.itemId);
	}

	/** Only the selected tab's loader fills the list: a reload of a tab shown before leaves Links its links. */
	@Test
	public void aReloadOfATabShownBeforeLeavesTheLinksTabItsLinks() throws Exception {
		prefs.edit().putString("EventSecondTabContent", "7").putString("EventThirdTabContent", "6")
				.putString("EventTabNames", "About|Vendors|Links").commit();
		ShippedGuide.execSQL("INSERT INTO VendorParticipants (VendorID, EventID) VALUES (1, 127)");
		ShippedGuide.execSQL("INSERT INTO Links (ParentID, ParentType, Name, Url) VALUES (127, 2, 'Band website', '')");
		Intent intent = ShippedGuide.menuIntent(127, 127, "Headliner Set", "");
		DataDetailActivity activity = Robolectric.buildActivity(DataDetailActivity.class, intent).setup().get();
		View page = activity.findViewById(R.id.pager);
		AppStart.until(() -> text(page, R.id.detail_description).length() > 0);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		clickText(page, "Vendors");
		AppStart.until(() -> "Harbor Tacos".equals(firstName(list)));
		// The vendors' cursor is kept so that the reload below can be seen to close it.
		Cursor vendors = (Cursor) list.getItemAtPosition(0);
		clickText(page, "Links");
		AppStart.until(() -> "Band website".equals(firstName(list)));

		// Announces a change to this event's vendors while the Links tab is shown, which makes the
		// vendors' loader deliver fresh rows.
		activity.getContentResolver().notifyChange(Uri.parse("content://" + activity.getPackageName() + "/detail_vendors/127"), null);
		// The vendors' loader closes its old rows once it has handed on the new ones.
		AppStart.until(vendors::isClosed);
		// The reloaded vendors must not replace the links, because only the selected tab's loader
		// feeds the list.
		assertEquals("Band website", firstName(list));
	}

	static String firstName(ListView list) {
		// Column 1 holds the name; an empty list gives null, so a waiting check keeps waiting
		// instead of failing on position 0.
		return list.getCount() == 0 ? null : ((Cursor) list.getItemAtPosition(0)).getString(1);
	}

	static View currentPage(DataDetailActivity activity) {
		// getView() is null until the current fragment has created its view.
		return activity.pagerAdapter.getCurrentFragment().getView();
	}
}
