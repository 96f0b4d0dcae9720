/*
 * Checks the share action of the story screen under Robolectric. Setup registers two fake
 * text-sharing activities with the shadow package manager and gives two cached stories links. The
 * test opens the News feed, opens its second story and shares through the action bar's activity
 * chooser popup. It then swipes to the other story and shares again, and finally checks that the
 * last-picked app becomes the one-tap default button. The share helper drives the popup and
 * returns the intent that was started.
 */
package com.actionbarsherlock.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.ShippedGuide;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.activities.FeedsActivity;
import com.obvavia.virginmobilefreefest.activities.StoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class ShareProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** Apps on the phone that share text. */
	private final ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
	private final ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");

	@Before
	public void setUp() throws Exception {
		// Stories can be shared (16) and swiped through (64).
		AppStart.settings("FeedFlags", "80");
		// Story 2 gets the shuttle link and story 1 the set-times link; the asserted share text is
		// the story title, a space, then this link.
		ShippedGuide.execSQL("UPDATE StoryCache SET Link = ? WHERE _id = ?", "http://www.example.com/shuttle", 2);
		ShippedGuide.execSQL("UPDATE StoryCache SET Link = ? WHERE _id = ?", "http://www.example.com/sets", 1);
		// The chooser lists activities whose filters match a plain-text ACTION_SEND.
		// CATEGORY_DEFAULT is added because implicit intents only resolve to filters that carry
		// it.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		for (ComponentName sharer : new ComponentName[] { messenger, mail }) {
			// Both fake apps must exist and carry the filter, or the popup would have nothing to
			// offer.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, send);
		}
	}

	/**
	 * A story's share action offers the phone's apps that share text; the one picked gets the
	 * title and link of the story on screen, from the story opened on, and is offered first, as
	 * the default, from then on.
	 */
	@Test
	public void theShareActionSendsTheStoryOnScreenToThePickedApp() throws Exception {
		// Runs AsyncTasks inline on the calling thread, so feed and story loading finish without a
		// background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class,
				AppStart.openFromMenu(AppStart.startToMain().get(), "News")).setup().get();
		ListView stories = (ListView) feeds.findViewById(android.R.id.list);
		// Waits until at least two rows exist, because the next step clicks the row at position 1.
		AppStart.until(() -> stories.getChildCount() > 1);
		stories.performItemClick(stories.getChildAt(1), 1, stories.getItemIdAtPosition(1));
		// The feed's click only records the StoryActivity intent; the story screen is built from
		// that intent, and made visible so the action bar views can be found.
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, shadowOf(feeds).getNextStartedActivity())
				.setup().visible().get();
		// Lets pending main-thread work run, such as the pager and share provider setting the
		// share text, before the share button is used.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Set times are out http://www.example.com/sets", share(story, mail).getStringExtra(Intent.EXTRA_TEXT));

		// The share text follows the page shown: swipe back to the newest story.
		((ViewPager) story.findViewById(R.id.story_pager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = share(story, messenger);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Shuttle service http://www.example.com/shuttle", sent.getStringExtra(Intent.EXTRA_TEXT));

		// After a pick the chooser shows the last-used app as its own button; clicking it should
		// start the messenger directly, with no popup.
		View usual = story.getWindow().getDecorView().findViewById(R.id.abs__default_activity_button);
		assertEquals(View.VISIBLE, usual.getVisibility());
		usual.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(messenger, shadowOf(story).getNextStartedActivity().getComponent());
	}

	/** Opens the share popup, picks the app and returns what it was sent. */
	private Intent share(StoryActivity story, ComponentName sharer) {
		// The expand button opens the popup that lists the resolved sharing apps.
		story.getWindow().getDecorView().findViewById(R.id.abs__expand_activities_button).performClick();
		ListView apps = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		int picked = -1;
		// Scans every row and keeps the index of the one whose ResolveInfo has the wanted package,
		// so the test does not rely on the popup's ordering.
		for (int i = 0; i < apps.getCount(); i++) {
			if (sharer.getPackageName().equals(((ResolveInfo) apps.getItemAtPosition(i)).activityInfo.packageName))
				picked = i;
		}
		// The index is passed as both position and id to the item click.
		apps.performItemClick(apps.getChildAt(picked), picked, picked);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(story).getNextStartedActivity();
		// Fails unless the started intent targets exactly the picked activity.
		assertEquals(sharer, sent.getComponent());
		return sent;
	}
}
