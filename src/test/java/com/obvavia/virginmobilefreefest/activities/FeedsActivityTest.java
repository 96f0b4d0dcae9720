package com.obvavia.virginmobilefreefest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;
import com.obvavia.virginmobilefreefest.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedsActivityTest {

	@Rule
	public final CloudServer cloud = new CloudServer();

	/** News (menu code 8): the feed comes through the service into StoryCache and the list; a row opens the story. */
	@Test
	public void newsFeedIsDownloadedCachedListedAndOpens() throws Exception {
		cloud.db.execSQL("UPDATE Feeds SET URL = ? WHERE _id = 1", new Object[] { cloud.directory() + "Feeds/news.xml" });
		FeedsActivity feeds = open("News").get();
		ListView list = (ListView) feeds.findViewById(android.R.id.list);
		AppStart.until(() -> list.getCount() == 2);

		// The two stories shipped for the feed are replaced by the feed's two.
		Cursor stories = cloud.db.rawQuery("SELECT Title, Link FROM StoryCache WHERE FeedID = 1 ORDER BY PubDate DESC", null);
		assertEquals(2, stories.getCount());
		stories.moveToFirst();
		assertEquals("Late night set added", stories.getString(0));
		assertEquals(cloud.directory() + "Feeds/stories/late.html", stories.getString(1));
		stories.close();

		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent open = shadowOf(feeds).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), open.getComponent().getClassName());
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Late night set added", ((TextView) story.findViewById(R.id.story_name)).getText().toString());
		story.findViewById(R.id.story_action).performClick();
		Intent browser = shadowOf(story).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(cloud.directory() + "Feeds/stories/late.html", browser.getDataString());
	}

	/**
	 * A feed without a URL lists the stories cached before. A search keeps those whose title or
	 * description holds the words ('#' dropped, quotes kept); back brings the whole list back.
	 */
	@Test
	public void searchFiltersTheCachedStoriesAndBackClearsIt() throws Exception {
		cloud.db.execSQL("UPDATE StoryCache SET Description = ? WHERE _id = 2", new Object[] { "The shuttle's stop moved." });
		ActivityController<FeedsActivity> screen = open("News");
		ListView list = (ListView) screen.get().findViewById(android.R.id.list);
		AppStart.until(() -> list.getCount() == 2);

		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " #shuttle's "));
		AppStart.until(() -> list.getCount() == 1);
		assertEquals(2, list.getItemIdAtPosition(0));

		screen.get().onBackPressed();
		AppStart.until(() -> list.getCount() == 2);
		assertFalse(screen.get().isFinishing());
	}

	/**
	 * A tap on a story opens the story page for news, but the browser for a news story on Facebook
	 * and for a video, and the slideshow for a photo, each on the story's link.
	 */
	@Test
	public void storyTapsOpenThePageTheBrowserOrTheSlideshowByFeedType() throws Exception {
		cloud.db.execSQL("INSERT INTO StoryCache (FeedID, Title, Description, Link, PubDate) VALUES "
				+ "(1, 'Our page', '', 'https://www.facebook.com/parkmusicdays', 1900000000), "
				+ "(3, 'Aftermovie', '', 'http://www.example.com/aftermovie.mp4', 0), "
				+ "(4, 'Main stage', '', 'http://www.example.com/photos.rss', 0)");
		MainActivity main = AppStart.startToMain().get();
		String[][] taps = { { "News", null, "https://www.facebook.com/parkmusicdays" },
				{ "Videos", null, "http://www.example.com/aftermovie.mp4" },
				{ "Photos", SlideshowActivity.class.getName(), "http://www.example.com/photos.rss" } };
		for (String[] tap : taps) {
			FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class, AppStart.openFromMenu(main, tap[0])).setup().get();
			ListView list = (ListView) feeds.findViewById(android.R.id.list);
			AppStart.until(() -> list.getChildCount() > 0);
			list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
			Intent opened = shadowOf(feeds).getNextStartedActivity();
			if (tap[1] == null) {
				assertEquals(tap[0], Intent.ACTION_VIEW, opened.getAction());
				assertEquals(tap[0], tap[2], opened.getDataString());
			} else {
				assertEquals(tap[1], opened.getComponent().getClassName());
				assertEquals(tap[2], opened.getStringExtra("com.dradetia.link"));
			}
		}
	}

	/** A news bar order without the drop bar (NewsFeedBarOrder 'button') opens the feed screen with its stories. */
	@Test
	public void barOrderWithoutTheDropBarOpensTheFeed() throws Exception {
		cloud.db.execSQL("INSERT OR REPLACE INTO Settings (Name, Value) VALUES (?, ?)", new Object[] { "NewsFeedBarOrder", "button" });
		ListView list = (ListView) open("News").get().findViewById(android.R.id.list);
		AppStart.until(() -> list.getCount() == 2);
	}

	/** Starts the app and opens the feed screen from the main menu. */
	private ActivityController<FeedsActivity> open(String menuEntry) throws InterruptedException {
		MainActivity main = AppStart.startToMain().get();
		return Robolectric.buildActivity(FeedsActivity.class, AppStart.openFromMenu(main, menuEntry)).setup();
	}
}
