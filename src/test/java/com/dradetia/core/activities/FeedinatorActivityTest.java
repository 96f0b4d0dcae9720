package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.core.AppResources.IdRes;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedinatorActivityTest {

	@Rule
	public final CloudServer cloud = CloudServer.asCloudDirectory();

	/**
	 * Updates (menu code 132, group 1 of one feed): the feed's feed.json is downloaded from the
	 * cloud directory and listed (the group's own feed.json, served too, is fetched once the group's
	 * feeds are read); a story entry opens the story page, whose button opens its link.
	 */
	@Test
	public void feedGroupListsItsFeedAndOpensAStory() throws Exception {
		Activity main = AppStart.startToMain().get();
		Activity group = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.FeedinatorActivity.class,
				AppStart.openFromMenu(main, "Updates")).setup().get();
		ListView list = (ListView) group.findViewById(android.R.id.list);
		AppStart.until(() -> list.getCount() == 2);
		assertTrue(cloud.requested().contains("/Feeds/Feedinator/1/1/feed.json"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(group).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.FeedinatorStoryActivity", open.getComponent().getClassName());
		Activity story = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.FeedinatorStoryActivity.class, open).setup().get();
		assertEquals("Gates open at noon", ((TextView) story.findViewById(IdRes.story_name)).getText().toString());
		story.findViewById(IdRes.story_action).performClick();
		assertEquals("http://www.example.com/news/gates.html", shadowOf(story).getNextStartedActivity().getDataString());
	}

	/**
	 * Updates whose group is a slide-show group (FilterType 1) with no feed for the festival: the
	 * group's screen opens, with an empty list, instead of crashing.
	 */
	@Test
	public void slideShowGroupWithoutFeedsOpensAnEmptyList() throws Exception {
		SQLiteDatabase db = AppStart.openDatabase();
		db.execSQL("UPDATE FeedinatorGroups SET FilterType = ?", new Object[] { 1 });
		db.execSQL("DELETE FROM FeedinatorFeeds");
		db.close();
		Activity main = AppStart.startToMain().get();
		Activity group = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.FeedinatorActivity.class,
				AppStart.openFromMenu(main, "Updates")).setup().get();
		AppStart.finishBackgroundWork();
		assertFalse(group.isFinishing());
		assertEquals(0, ((ListView) group.findViewById(android.R.id.list)).getCount());
	}

	/**
	 * Slide Show (menu code 1001): the feed file named by the menu is downloaded, and its text, with
	 * the start position, goes into the slideshow page; back hands the position back.
	 */
	@Test
	public void slideShowPutsTheFeedIntoThePageAndBackReturnsThePosition() throws Exception {
		Activity main = AppStart.startToMain().get();
		FeedinatorSlideShowActivity show = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.FeedinatorSlideShowActivity.class,
				AppStart.openFromMenu(main, "Slide Show")).setup().get();
		ShadowWebView page = shadowOf(show.getWebView());
		AppStart.until(() -> page.getLastLoadDataWithBaseURL() != null);
		String html = page.getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("\"Title\": \"Gates open at noon\""));
		assertTrue(html.contains("slideshowPosition = 0;"));
		assertTrue(page.getLastLoadDataWithBaseURL().baseUrl.endsWith("/slideshow/"));
		assertTrue(!show.getLoadingDialog().isShowing());

		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals(0, shadowOf(show).getResultIntent().getIntExtra("com.dradetia.slideshow_position", -1));
	}
}
