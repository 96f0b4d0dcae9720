/*
 * Lists one type of feed for the selected instance and refreshes its stories through a bound
 * ComUpdateService. requestFeeds reads the feed rows from the content provider, submits them to
 * feedService as one request and schedules resultPoller 500 ms later. storeStories fetches that
 * request's stories by requestId, replaces each feed's stored stories in one batch and tells
 * listFragment to reload. feedType, read from the intent in onCreate, picks the story layout, the
 * search flag and how menu taps are routed. Ads are requested on each resume, and the shown banner
 * is hidden on pause.
 */
package com.dradetia.core.activities;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.ComUpdateService;
import com.dradetia.core.FeedService;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.SearchOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.FeedFragment;
import com.dradetia.core.fragments.MenuFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.Story;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Serves as the RecordCallback for menu taps (onRecordSaved) and as the AdListener that receives
 * ads to place (onAdReady).
 */
public class FeedsActivity extends BaseFragmentActivity implements RecordCallback, AdManager.AdListener
{
	protected FeedFragment	listFragment;
	protected boolean		searchActive;
	/**
	 * Used by requestFeeds and storeStories, so it must be set before either runs.
	 */
	FeedService				feedService;

	/**
	 * Created while the activity is constructed, so posted runnables such as resultPoller run on
	 * the UI thread.
	 */
	Handler					handler			= new Handler();

	/**
	 * Null until the first requestFeeds succeeds; storeStories passes it to fetchResult, so
	 * results always come from the latest submitted request.
	 */
	Integer					requestId		= null;

	private int				feedType;
	private boolean			serviceBound;
	/**
	 * Starts true, but onCreate sets it to false. Only the first onResume after creation can
	 * therefore ask for an interstitial, and onResume sets it back to true for later resumes.
	 */
	private boolean			adsPrimed		= true;
	private AdView			adBanner;
	private SlidingMenu		slidingMenu;

	private ServiceConnection	serviceConnection	= new FeedsServiceConnection(this);

	final Runnable				loadRunnable		= new FeedsRefreshRunnable(this);

	Runnable					resultPoller		= new FeedsPollRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The start intent must carry extras: activity_layout and feed_type are read without a
		// null check, and pagetitle is read when titles are shown.
		Intent startIntent = getIntent();
		Bundle intentData = startIntent.getExtras();

		super.onCreate(savedInstanceState);

		setContentView(intentData.getInt("com.dradetia.activity_layout"));

		// serviceBound records whether bindService succeeded, so onDestroy unbinds only a
		// connection that was actually made.
		serviceBound = bindService(new Intent(this.getApplicationContext(), ComUpdateService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		Resources res = getResources();
		View layout = findViewById(AppResources.IdRes.layout_root);

		layout.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_list.png")));

		setRootView(layout);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles))
		{
		    getSupportActionBar().setTitle(intentData.getString("com.dradetia.pagetitle"));
	        setTitleTextColor(getSupportActionBar(), 
	                ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF40FF00")));
		}
		else
		{
		    getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		setSupportProgressBarIndeterminateVisibility(true);

		feedType = intentData.getInt("com.dradetia.feed_type");

		// Only feedType 8 keeps the news story layout and every other type gets the social one; an
		// explicit story_fragment_layout extra overrides both.
		int defaultLayoutResource = AppResources.LayoutRes.news_story_fragment;

		if (feedType != 8)
		{
			defaultLayoutResource = AppResources.LayoutRes.social_story_fragment;
		}

		listFragment = (FeedFragment) getSupportFragmentManager().findFragmentById(AppResources.IdRes.list_fragment);
		listFragment.configure(feedType, intentData.getInt("com.dradetia.story_fragment_layout", defaultLayoutResource));

		adsPrimed = false;

		// The sliding menu exists only when MenuType is 2 (default 1), and onOptionsItemSelected
		// checks the same preference before toggling it. On the first such start the menu opens
		// once, and isFirstTimeRunning is stored as false so it stays closed on later starts.
		if (getPreferences().getInt("MenuType", 1) == 2)
		{
			setupSlidingMenu();

			if (getPreferences().getBoolean("isFirstTimeRunning", true))
			{
				slidingMenu.showMenu(true);
				getPreferences().edit().putBoolean("isFirstTimeRunning", false).commit();
			}
		}

		AppUtils.checkNetworkOrWarn(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The first resume with interstitials enabled asks for AdType.ANY, and any other resume
		// with ads enabled asks for a bottom banner. With ads off nothing is requested, yet
		// adsPrimed still becomes true.
		if (AppPreferences.isEnabled("AdsEnabledFor", ScreenMode.ListPages))
		{
			if (!adsPrimed && AppPreferences.isEnabled("InterstitialsEnabledFor", ScreenMode.ListPages))
			{
				AdManager.requestAd(FeedsActivity.this, getPreferences(), FeedsActivity.this, AdType.ANY);
			}
			else
			{
				AdManager.requestAd(FeedsActivity.this, getPreferences(), FeedsActivity.this, AdType.BANNER_BOTTOM);
			}
		}

		adsPrimed = true;
	}

	@Override
	public void onPause()
	{
		// The banner stored by onAdReady is hidden and forgotten, so the next onResume starts
		// without one.
		if (adBanner != null)
		{
			adBanner.hide(false);
			adBanner = null;
		}

		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		handleIntent(intent);
	}

	protected void handleIntent(Intent intent)
	{

	}

	@Override
	protected void onDestroy()
	{
		AppUtils.releaseView(getRootView());
		setRootView(null);

		super.onDestroy();

		// serviceBound is cleared so the connection is unbound at most once.
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
		}

		SQLiteDatabase.releaseMemory();
	}

	protected void refreshFeeds()
	{
		requestFeeds();
	}

	private void requestFeeds()
	{
		try
		{
			// All feed rows go out as one request. removeCallbacks before postDelayed keeps at
			// most one resultPoller pending, so a refresh made while a poll is waiting restarts
			// the 500 ms delay.
			requestId = feedService.submitRequest(new ComRequest(8, queryFeeds()));
			handler.removeCallbacks(resultPoller);
			handler.postDelayed(resultPoller, 500);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the feeds URI by formatting feeds_uri with the package name, the Selected_InstanceID
	 * preference (-1 when unset) and feedType. Each cursor row becomes a Feed built from its URL,
	 * _id, Name and FeedTypeID columns. An empty cursor gives an empty Vector, and the cursor is
	 * closed before returning.
	 */
	private Vector<Feed> queryFeeds()
	{
		Resources res = getResources();
		String query = String.format(res.getString(AppResources.StringRes.feeds_uri), getPackageName(),
				getPreferences().getLong("Selected_InstanceID", -1), feedType);
		Cursor result = getContentResolver().query(Uri.parse(query),
				res.getStringArray(AppResources.ArrayRes.feeds_projection), null, null,
				res.getString(AppResources.StringRes.feeds_sort));

		Vector<Feed> feeds = new Vector<Feed>();

		if (result.moveToFirst())
		{
			do
			{
				String url = result.getString(result.getColumnIndex("URL"));
				int id = result.getInt(result.getColumnIndex("_id"));

				Feed feed = new Feed(id, result.getString(result.getColumnIndex("Name")), url,
						result.getInt(result.getColumnIndex("FeedTypeID")), false, "");
				feeds.addElement(feed);
			}
			while (result.moveToNext());
		}

		result.close();

		return feeds;
	}

	/**
	 * Fetches the stories for requestId and hides the progress spinner. For each feed it queues
	 * one delete of the old rows followed by inserts of the new ones, then applies everything in a
	 * single applyBatch against the package-name authority. For stories whose getUpdatedAt values
	 * are 3, 3, 5, the batch is: delete FeedID 3, insert, insert, delete FeedID 5, insert. Any
	 * exception, including a failed fetch or batch, is only printed, and reloadData is then
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	public void storeStories()
	{
		try
		{
			Vector<Story> storyData = (Vector<Story>) feedService.fetchResult(requestId, false);

			setSupportProgressBarIndeterminateVisibility(false);

			long currentFeedId = -1;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			Resources resources = getResources();

			for (int a = 0; a < storyData.size(); a++)
			{
				Story story = storyData.elementAt(a);

				// stories arrive grouped by feed; clear each feed's old stories once
				if (story.getUpdatedAt() != currentFeedId)
				{
					// The delete relies on that grouping. If a feed id came back after a different
					// id, a second delete for it would run inside the same batch and remove the
					// rows just inserted for it.
					currentFeedId = story.getUpdatedAt();
					String[] selectionArgs = { Long.toString(currentFeedId) };

					operations.add(ContentProviderOperation
							.newDelete(
									Uri.parse(String.format(resources.getString(AppResources.StringRes.story_uri),
											getPackageName(), 0))).withSelection("FeedID = ?", selectionArgs)
							.build());
				}

				ContentValues values = new ContentValues();
				values.put("FeedID", story.getUpdatedAt());
				// The lazy pattern strips tags but keeps the text between them, so "<b>Hi</b>
				// there" becomes "Hi there". getAuthor and getSource must not be null, or the
				// exception aborts the whole batch.
				values.put("Title", story.getAuthor().replaceAll("\\<.*?>", ""));
				values.put("Description", story.getSource().replaceAll("\\<.*?>", ""));
				values.put("Link", story.getCategory());
				values.put("PubDate", story.getPublishedAt());
				values.put("Image", story.getImageUrl());

				String tagLine = story.getTagline();
				// A null tagline is stored as an empty string in the Source column.
				if (tagLine == null)
				{
					tagLine = "";
				}

				values.put("Source", tagLine);

				try
				{
					operations.add(ContentProviderOperation.newInsert(
							Uri.parse(String.format(resources.getString(AppResources.StringRes.story_uri),
									getPackageName(), 0))).withValues(values).build());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			getContentResolver().applyBatch(getPackageName(), operations);
			listFragment.reloadData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// show the search button only if search is enabled for this feed type
		SearchOptions flag = SearchOptions.None;

		// Types 8, 9, 10 and 11 each map to their own search flag. Any other type keeps
		// SearchOptions.None, and AppPreferences decides whether that counts as enabled.
		if (feedType == 8)
		{
			flag = SearchOptions.NewsSearchEnabled;
		}
		else if (feedType == 9)
		{
			flag = SearchOptions.SocialNewsSearchEnabled;
		}
		else if (feedType == 10)
		{
			flag = SearchOptions.VideoSearchEnabled;
		}
		else if (feedType == 11)
		{
			flag = SearchOptions.PhotosSearchEnabled;
		}

		if (AppPreferences.isEnabled(flag))
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			BitmapDrawable drawable = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(),
					"button_title_search.png"));
			// Targeting the display's metrics makes the skin bitmap scale for this screen.
			drawable.setTargetDensity(dm);

			MenuItem item = menu.add(Menu.NONE, AppResources.IdRes.search_action_item, Menu.NONE, "Search");
			item.setIcon(drawable);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = false;

		if (item.getItemId() == android.R.id.home)
		{
			// getRunningTasks lists running tasks with the most recent first, so info.get(0) is
			// this task. When MenuType is 2 and this activity is the only one in the task, Up
			// toggles the sliding menu instead of finishing.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(10);

			if (getPreferences().getInt("MenuType", -1) == 2 && info.get(0).numActivities <= 1)
			{
				slidingMenu.toggle(true);
			}
			else
			{
				finish();
			}

			result = true;
		}
		else if (item.getItemId() == AppResources.IdRes.search_action_item)
		{
			onSearchRequested();
			result = true;
		}

		return result;
	}

	@Override
	public void onBackPressed()
	{
		// Back first clears an active search: applySearch gets an empty string, and query and
		// user_query are removed from the stored intent so they are not read again. Only a Back
		// press with no active search finishes the activity.
		if (searchActive)
		{
			searchActive = false;
			listFragment.applySearch("");
			getIntent().removeExtra("query");
			getIntent().removeExtra("user_query");
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onAdReady(Context context, AdView view)
	{
		// The view is stored even when its type has no holder, so onPause hides it either way.
		// Bottom banners go into the banner container and interstitials over the root layout;
		// other types are not shown.
		if (view != null)
		{
			this.adBanner = view;

			ViewGroup adHolder = null;

			switch (view.getType())
			{
				case BANNER_BOTTOM:
					adHolder = (ViewGroup) findViewById(AppResources.IdRes.list_banner_ad_container);
					break;

				case INTERSTITIAL:
					adHolder = (ViewGroup) findViewById(AppResources.IdRes.layout_root);
					break;

				default:
					break;
			}

			if (adHolder != null)
			{
				view.show(context, adHolder, true, new FeedsAnimationListener(this, view));
			}
		}
	}

	@Override
	public void onRecordSaved(int recordType, int parentType, long recordId, String extras, String extras2)
	{
		// Each tap is logged to Flurry and Google Analytics, with extras as the label and
		// recordType as the value.
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("item", extras);
		com.flurry.android.FlurryAgent.logEvent("Menu Touch", flurryParams, false);
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Menu", "Touch", extras, (long) recordType);

		// Tapping one of the feed types 8 to 11 other than the current one recreates and then
		// finishes this activity. It still falls through to openScreen below, since recordType
		// differs from feedType: on feedType 8, a tap on 9 calls recreate, finish, then openScreen
		// for 9.
		if ((recordType == 8
				|| recordType == 10
				|| recordType == 9 || recordType == 11)
				&& recordType != feedType)
		{
			recreate();
			finish();
		}

		// Tapping the current feed type only toggles the sliding menu, so slidingMenu must have
		// been set up in onCreate.
		if (recordType == feedType)
		{
			slidingMenu.toggle(true);
		}
		else
		{
			IntentLauncher.openScreen(this, getPreferences(), getSupportFragmentManager(), recordType, recordId,
					extras, extras2);

			// For these codes the activity also finishes after launching the new screen; for other
			// codes it stays underneath.
			if (recordType == 80
					|| recordType == 2
					|| recordType == 3 || recordType == 6
					|| recordType == 20
					|| recordType == 124)
			{
				finish();
			}
		}
	}

	/**
	 * Attaches the sliding menu to this activity and fills its sliding_menu container with a new
	 * MenuFragment. onCreate calls it after setContentView.
	 */
	protected void setupSlidingMenu()
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(1);

		slidingMenu.setShadowWidthRes(AppResources.DimenRes.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(AppResources.DrawableRes.shadow);

		slidingMenu.setBehindOffsetRes(AppResources.DimenRes.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(AppResources.LayoutRes.sliding_menu_fragment);

		getSupportFragmentManager().beginTransaction().replace(AppResources.IdRes.sliding_menu, new MenuFragment())
				.commit();
	}
}
