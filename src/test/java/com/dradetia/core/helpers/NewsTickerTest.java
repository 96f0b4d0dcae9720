package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dradetia.core.models.Story;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.CloudServer;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewsTickerTest {

	/** The main screen downloads the TickerUrl feed into StoryCache; the ticker shows its first title and opens its link. */
	@Test
	public void mainScreenTickerShowsTheTickerFeed() throws Exception {
		try (CloudServer cloud = new CloudServer(); SQLiteDatabase db = AppStart.openDatabase()) {
			db.execSQL("UPDATE Settings SET Value = ? WHERE Name = 'TickerUrl'", new Object[] { cloud.directory() + "Feeds/news.xml" });
			db.execSQL("UPDATE Settings SET Value = Value | 8 WHERE Name = 'WidgetOptions'");
			MainActivity main = AppStart.startToMain().get();
			TextSwitcher switcher = (TextSwitcher) main.findViewById(R.id.tickerText);
			AppStart.until(() -> "Gates open at noon".equals(((TextView) switcher.getCurrentView()).getText().toString()));
			switcher.performClick();
			Intent browser = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(cloud.directory() + "Feeds/stories/gates.html", browser.getDataString());
		}
	}

	/**
	 * The ticker shows each story in turn, one at the end of the last one's scroll-out, and starts
	 * over after the last; a story without a title is passed over. The shown story's link is the
	 * tag a tap opens.
	 */
	@Test
	public void tickerRotatesThroughTheTitledStories() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View layout = LayoutInflater.from(activity).inflate(R.layout.ticker, null);
		activity.setContentView(layout);
		NewsTicker ticker = new NewsTicker(activity, layout, Color.WHITE);
		TextSwitcher switcher = (TextSwitcher) layout.findViewById(R.id.tickerText);
		Vector<Story> stories = new Vector<Story>();
		for (String title : new String[] { "Gates open", "", "Last shuttle" }) {
			Story story = new Story();
			story.setAuthor(title);
			story.setCategory("http://127.0.0.1/" + stories.size());
			stories.add(story);
		}
		ticker.queueStories(stories);

		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			shown.add(switcher.getCurrentView().getTag());
			// Robolectric's TextSwitcher switches without animating: play the in-animation's frames,
			// whose end starts the scroll-out.
			Animation in = switcher.getInAnimation();
			in.setStartTime(SystemClock.uptimeMillis());
			in.getTransformation(SystemClock.uptimeMillis() + in.getDuration(), new Transformation());
		}
		assertEquals(Arrays.asList("http://127.0.0.1/0", "http://127.0.0.1/2", "http://127.0.0.1/0"), shown);
	}
}
