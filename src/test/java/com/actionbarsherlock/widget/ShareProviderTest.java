package com.actionbarsherlock.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.obvavia.virginmobilefreefest.AppStart;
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
	/** An app on the phone that shares text. */
	private final ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");

	@Before
	public void setUp() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(app, EventApplication.getSkinName());
		helper.createIfMissing();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stories can be shared (16) and swiped through (64).
		db.execSQL("UPDATE Settings SET Value = ? WHERE Name = ?", new Object[] { "80", "FeedFlags" });
		db.execSQL("UPDATE StoryCache SET Link = ? WHERE _id = ?", new Object[] { "http://www.example.com/shuttle", 2 });
		helper.close();
		AppPreferences.loadSkin(app, EventApplication.getSkinName());
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, send);
	}

	@Test
	public void explore() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppStart.bindUpdateService();
		FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity.class,
				AppStart.openFromMenu(AppStart.startToMain().get(), "News")).setup().get();
		ListView list = (ListView) feeds.findViewById(android.R.id.list);
		AppStart.until(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, shadowOf(feeds).getNextStartedActivity())
				.setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) story.findViewById(R.id.story_pager);
		System.out.println("EXP pager " + pager.getCurrentItem() + " / " + pager.getAdapter().getCount());
		android.view.View def = story.getWindow().getDecorView().findViewById(R.id.abs__default_activity_button);
		android.view.View exp = story.getWindow().getDecorView().findViewById(R.id.abs__expand_activities_button);
		System.out.println("EXP def " + def + " vis=" + (def == null ? -1 : def.getVisibility()) + " exp enabled=" + (exp == null ? null : exp.isEnabled()));
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("EXP def vis=" + (def == null ? -1 : def.getVisibility()) + " exp enabled=" + (exp == null ? null : exp.isEnabled()));
		if (def != null && def.getVisibility() == 0) {
			def.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent sent = shadowOf(story).getNextStartedActivity();
			System.out.println("EXP sent " + sent + " " + (sent == null ? null : sent.getExtras()));
		}
	}
}
