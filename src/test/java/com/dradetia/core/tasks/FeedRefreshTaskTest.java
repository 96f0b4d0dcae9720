/*
 * Runs FeedRefreshTask against a CloudServer on a local port. Feed 1 points at a path answered
 * with one RSS item, and feed 2 points at a path given no answer. StoryCache is then read through
 * a second connection to the app's database. A second run straight after the first must return
 * FALSE and send no request, which the server's request log shows.
 */
package com.dradetia.core.tasks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedRefreshTaskTest {

	/**
	 * The title and description carry tags escaped once, so after XML parsing they read "Gates
	 * <b>open</b>" and "<p>Bring a blanket.</p>"; the assertions below expect the tags gone.
	 */
	private static final String RSS = "<rss version=\"2.0\"><channel><title>News</title>"
			+ "<item><title>Gates &lt;b&gt;open&lt;/b&gt;</title><description>&lt;p&gt;Bring a blanket.&lt;/p&gt;</description></item>"
			+ "</channel></rss>";

	/**
	 * The main screen's refresh stores the stories of every feed that answers in place of its
	 * cached ones, tags stripped, and leaves the cache of a feed that fails; within 15 minutes
	 * of a refresh it downloads nothing.
	 */
	@Test
	public void refreshReplacesTheStoriesOfTheFeedsThatAnswerOnceAQuarterHour() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (CloudServer cloud = new CloudServer(); SQLiteDatabase db = AppStart.openDatabase()) {
			cloud.answer("/Feeds/news.rss", new MockResponse().setBody(RSS));
			db.execSQL("UPDATE Feeds SET URL = ? WHERE _id = 1", new Object[] { cloud.directory() + "Feeds/news.rss" });
			db.execSQL("UPDATE Feeds SET URL = ? WHERE _id = 2", new Object[] { cloud.directory() + "Feeds/gone.xml" });
			// A cached story for feed 2, which must survive because that feed's download fails.
			db.execSQL("INSERT INTO StoryCache (FeedID, Title, Description) VALUES (2, 'Kept', '')");
			// Loaded after the table edits, as the splash screen leaves the settings, so the task
			// reads the skin's settings.
			AppPreferences.loadSkin(app, EventApplication.getSkinName());

			assertEquals(Boolean.TRUE, new FeedRefreshTask().execute(new String[1]).get(10, TimeUnit.SECONDS));
			Cursor stories = db.rawQuery("SELECT FeedID, Title, Description FROM StoryCache WHERE FeedID IN (1, 2) ORDER BY FeedID", null);
			assertEquals(2, stories.getCount());
			stories.moveToFirst();
			assertEquals("Gates open", stories.getString(1));
			assertEquals("Bring a blanket.", stories.getString(2));
			stories.moveToNext();
			assertEquals("Kept", stories.getString(1));
			stories.close();

			// Taken after the first run, so that equality below means the second run asked the
			// server for nothing.
			int requests = cloud.requested().size();
			assertEquals(Boolean.FALSE, new FeedRefreshTask().execute(new String[1]).get(10, TimeUnit.SECONDS));
			assertEquals(requests, cloud.requested().size());
		}
	}
}
