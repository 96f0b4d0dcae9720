package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.R;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.activities.FeaturedListActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Featured entries: the Featured screen a menu entry opens, and the featured pager of the
 * main screen.
 */
@RunWith(AppTestRunner.class)
public class FeaturedListActivityTest {

	@Before
	public void twoMoreFeatures() {
		SQLiteDatabase db = AppStart.openDatabase();
		// A second feature, opening the Artists list, and one of another festival, never shown.
		db.execSQL("INSERT INTO Featured (_id, InstanceID, Name, Description, ParentType, ParentID, Custom, SortID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 2, 1, "All the artists", "Who plays when.", 3, 0, "", 2 });
		db.execSQL("INSERT INTO Featured (_id, InstanceID, Name, Description, ParentType, ParentID, Custom, SortID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 3, 2, "Next year", "", 127, 127, "", 1 });
		db.close();
	}

	/** From the start: the Featured entry lists the festival's features, and a tapped one opens its entry. */
	@Test
	public void featuredEntryListsTheFeaturesAndOpensTheTappedOne() throws Exception {
		Activity main = AppStart.startToMain().get();
		Activity featured = Robolectric.buildActivity(FeaturedListActivity.class, AppStart.openFromMenu(main, "Featured")).setup().get();
		ListView rows = (ListView) featured.findViewById(android.R.id.list);
		AppStart.until(() -> rows.getChildCount() == 2);
		View first = rows.getChildAt(0);
		assertEquals("Northbound", ((TextView) first.findViewById(R.id.feature_title)).getText().toString());
		assertEquals("Headlining the main stage on Saturday.", ((TextView) first.findViewById(R.id.feature_description)).getText().toString());

		first.performClick();
		Intent detail = shadowOf(featured).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.DataDetailActivity", detail.getComponent().getClassName());
		assertEquals(127, detail.getLongExtra("com.dradetia.id", 0));
		assertEquals(2, detail.getIntExtra("com.dradetia.detail_type", 0));
	}

	/**
	 * With MenuFeatureEnabled the main screen pages through the features every 5 seconds, back to
	 * the first after the last; a tapped page opens its feature.
	 */
	@Test
	public void mainScreenRotatesTheFeaturesAndOpensTheTappedOne() throws Exception {
		AppStart.settings("WidgetOptions", "384");
		Activity main = AppStart.startToMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_features);
		AppStart.until(() -> pager.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(0, pager.getCurrentItem());
		// The first turn shows the page already shown; each later one the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());

		shadowOf(main).clearNextStartedActivities();
		page(pager, 1).performClick();
		Intent artists = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.DataListActivity", artists.getComponent().getClassName());
		assertEquals(3, artists.getIntExtra("com.dradetia.list_type", 0));
	}

	/** The image of the pager's page of a position. */
	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.feature_image);
			if (image != null && pager.getChildAt(i).getLeft() == position * pager.getWidth())
				return image;
		}
		throw new AssertionError("no page " + position);
	}
}
