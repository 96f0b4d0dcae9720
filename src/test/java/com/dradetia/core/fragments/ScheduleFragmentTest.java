package com.dradetia.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.views.BlockView;
import com.dradetia.core.views.BlocksLayout;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.activities.DataListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The timetable grid: the Schedule list shown as a grid of the stages, a day at a time.
 */
@RunWith(AppTestRunner.class)
public class ScheduleFragmentTest {

	/**
	 * From the start, with ShowGridVertical: a column per stage, the first day's sets as blocks
	 * placed by stage and time; the Sunday tab shows Sunday's set; tapping a block stars it.
	 */
	@Test
	public void scheduleGridShowsTheDaysSetsByStageAndTimeAndStarsATappedBlock() throws Exception {
		AppStart.settings("EventListOptions", "18");
		Activity main = AppStart.startToMain().get();
		Activity grid = Robolectric.buildActivity(DataListActivity.class, AppStart.openFromMenu(main, "Schedule")).setup().get();
		BlocksLayout blocks = (BlocksLayout) grid.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3 && blocks(blocks).get(0).getHeight() > 0);
		assertEquals(List.of("Main Stage", "Park Stage"), texts((ViewGroup) grid.findViewById(R.id.x_axis_ruler)));
		assertEquals(List.of("Saturday", "Sunday"), texts((ViewGroup) ((ViewGroup) grid.findViewById(R.id.tab_bar_layout)).getChildAt(0)));

		// Saturday runs from the first set, 1 pm New York time, to the last, which ends 10:30 pm.
		int width = grid.getResources().getDimensionPixelSize(R.dimen.schedule_x_width);
		BlockView brass = block(blocks, 1);
		BlockView headliner = block(blocks, 127);
		int hour = brass.getHeight();
		assertEquals(width, brass.getLeft()); // Park Stage
		assertEquals(0, brass.getTop()); // 1 pm to 2 pm
		assertEquals(0, headliner.getLeft()); // Main Stage
		assertEquals(hour * 15 / 2, headliner.getTop()); // 8:30 pm
		assertEquals(hour * 2, headliner.getHeight()); // to 10:30 pm

		((Button) ((ViewGroup) ((ViewGroup) grid.findViewById(R.id.tab_bar_layout)).getChildAt(0)).getChildAt(1)).performClick();
		AppStart.until(() -> blocks(blocks).size() == 1 && blocks(blocks).get(0).getBlockId().equals("3"));
		BlockView sunday = blocks(blocks).get(0);
		AppStart.until(() -> sunday.getHeight() > 0);
		assertEquals(width, sunday.getLeft());

		sunday.performClick();
		assertTrue(sunday.getContainsStarred());
		assertEquals(1, favourite(3));
	}

	/** The action bar's Favorite filter keeps the starred sets only, and the grid then drops a set unstarred by a tap. */
	@Test
	public void favouritesFilterKeepsTheStarredSets() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventListOptions", "18").commit();
		Activity grid = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		BlocksLayout blocks = (BlocksLayout) grid.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3);
		block(blocks, 2).performClick();
		block(blocks, 127).performClick();

		RoboMenu menu = new RoboMenu(grid);
		grid.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		grid.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.favorite_action_item));
		AppStart.until(() -> blocks(blocks).size() == 2);
		block(blocks, 2).performClick();
		AppStart.until(() -> blocks(blocks).size() == 1);
		assertEquals("127", blocks(blocks).get(0).getBlockId());
		assertEquals(0, favourite(2));
	}

	/** A festival of one day (one time interval): the grid shows that day's sets, without a tab bar. */
	@Test
	public void oneDayFestivalShowsItsSetsWithoutATabBar() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventListOptions", "18").commit();
		ShippedGuide.execSQL("DELETE FROM TimeIntervals WHERE _id = ?", 2);
		Activity grid = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		BlocksLayout blocks = (BlocksLayout) grid.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3);
		assertEquals(View.GONE, grid.findViewById(R.id.schedule_filters).getVisibility());
	}

	/** With favourite totals on, the grid's action bar offers no Sort (only the list sorts), the Favorite filter still. */
	@Test
	public void gridWithTotalsOffersNoSort() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventListOptions", "18").putString("EventRatingOptions", "3").commit();
		Activity grid = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		BlocksLayout blocks = (BlocksLayout) grid.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3);

		RoboMenu menu = new RoboMenu(grid);
		grid.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.favorite_action_item));
		assertNull(menu.findItem(R.id.sort_action_item));
	}

	/** ShowGridHorizontal gives the grid in landscape only; the list stays in portrait and may turn. */
	@Test
	public void horizontalGridIsShownInLandscapeOnly() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventListOptions", "10").commit(); // SearchEnabled, ShowGridHorizontal
		Activity portrait = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, portrait.getRequestedOrientation());
		assertNull(portrait.findViewById(R.id.blocks));
		assertNotNull(portrait.findViewById(android.R.id.list));

		RuntimeEnvironment.setQualifiers("+land");
		Activity landscape = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		BlocksLayout blocks = (BlocksLayout) landscape.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3);
	}

	/** Dragging the grid scrolls it, no further than its end, and the hour ruler follows. */
	@Test
	public void draggingTheGridMovesTheHourRulerWithIt() throws Exception {
		AppPreferences prefs = ShippedGuide.install();
		prefs.edit().putString("EventListOptions", "18").commit();
		Activity grid = Robolectric.buildActivity(DataListActivity.class, ShippedGuide.menuIntent(2, 2, "Schedule", "")).setup().get();
		BlocksLayout blocks = (BlocksLayout) grid.findViewById(R.id.blocks);
		AppStart.until(() -> blocks(blocks).size() == 3 && blocks.getHeight() > 0);
		View scroll = grid.findViewById(R.id.blocks_scroll);
		View hours = grid.findViewById(R.id.y_axis);

		drag(scroll, 50, 100, -5000);
		assertEquals(0, scroll.getScrollY());
		drag(scroll, 50, 300, 100);
		assertEquals(100, scroll.getScrollY());
		assertEquals(100, hours.getScrollY());
		drag(scroll, 50, 300, 5000);
		int end = blocks.getHeight() - scroll.getHeight();
		assertEquals(end, scroll.getScrollY());
		assertEquals(end, hours.getScrollY());
	}

	// --- Helpers

	/** A finger put down at (x, y), moved up by dy after crossing the touch slop, held, then lifted (no fling). */
	private static void drag(View view, float x, float y, float dy) {
		long time = SystemClock.uptimeMillis();
		float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() + 1;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y - slop, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, y - slop - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_MOVE, x, y - slop - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 510, MotionEvent.ACTION_UP, x, y - slop - dy, 0));
	}

	private static List<BlockView> blocks(BlocksLayout layout) {
		List<BlockView> blocks = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof BlockView)
				blocks.add((BlockView) layout.getChildAt(i));
		}
		return blocks;
	}

	/** The block of an event. */
	private static BlockView block(BlocksLayout layout, long eventId) {
		for (BlockView block : blocks(layout)) {
			if (String.valueOf(eventId).equals(block.getBlockId()))
				return block;
		}
		throw new AssertionError("no block of event " + eventId);
	}

	private static List<String> texts(ViewGroup group) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++)
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		return texts;
	}

	/** UserData.Favorite of an event, -1 without a row. */
	private static int favourite(long eventId) {
		SQLiteDatabase db = ShippedGuide.database();
		try (Cursor row = db.rawQuery("SELECT Favorite FROM UserData WHERE ParentType = 2 AND ParentID = ?",
				new String[] { String.valueOf(eventId) })) {
			return row.moveToFirst() ? row.getInt(0) : -1;
		} finally {
			db.close();
		}
	}
}
