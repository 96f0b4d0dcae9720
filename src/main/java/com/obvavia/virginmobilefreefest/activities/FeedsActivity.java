/*
 * Shows a list of stories for one feed type and refreshes its cached stories through a bound
 * remote feed service. onCreate binds the service; on connection the feeds of this type are read
 * from the content provider and submitted as one request. That request is polled every 500 ms
 * until storeStories replaces each feed's cached stories in one batch and reloads the list
 * fragment. The activity also turns search queries into a title/description filter, shows
 * list-page ads and routes sliding-menu selections to other screens.
 */
package com.obvavia.virginmobilefreefest.activities;

import android.app.ActivityManager;
import android.app.SearchManager;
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
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.fragments.FeedsFragment;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.dradetia.core.ComUpdateService;
import com.dradetia.core.FeedService;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.SearchOptions;
import com.dradetia.core.constants.WidgetOptions;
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
import java.util.Vector;

/**
 * Receives menu selections through onRecordSaved and ready ads through onAdReady.
 */
public class FeedsActivity extends BaseFragmentActivity implements RecordCallback, AdManager.AdListener {
	protected FeedsFragment feedsFragment;
	/**
	 * True while a search filter is applied; the next back press clears the filter instead of
	 * finishing.
	 */
	protected boolean searchActive;
	Handler handler;
	/**
	 * Id the service returned for the latest request; null until sendFeedRequest has run, and read
	 * by PollFeedRunnable.
	 */
	Integer requestId;
	/**
	 * Feed type from the launching intent; 8 to 11 pick the search option, and 8 also picks the
	 * news story layout.
	 */
	private int feedType;
	/**
	 * Result of bindService, so onDestroy unbinds only a connection that was made.
	 */
	private boolean serviceBound;
	/**
	 * False only between onCreate and the first onResume, the one point where an interstitial may
	 * be requested.
	 */
	private boolean firstResumeDone;
	/**
	 * Remote interface set by FeedServiceConnection once bound; null before that.
	 */
	FeedService feedService;
	private ServiceConnection serviceConnection;
	final Runnable loadFeedsRunnable;
	Runnable pollRunnable;
	/**
	 * Created only when the MenuType preference is 2; otherwise stays null.
	 */
	private SlidingMenu slidingMenu;
	/**
	 * The ad currently shown, kept so onPause can hide it.
	 */
	private AdView adView;

	public FeedsActivity() {
		handler = new Handler();
		requestId = null;
		firstResumeDone = true;
		serviceConnection = new FeedServiceConnection(this);
		loadFeedsRunnable = new LoadFeedsRunnable(this);
		pollRunnable = new PollFeedRunnable(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = this.getIntent().getExtras();
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras, since the layout, title and feed type are all
		// read from them.
		setContentView(extras.getInt("com.dradetia.activity_layout"));
		// BIND_AUTO_CREATE starts the service if needed; loading begins in FeedServiceConnection
		// once it connects.
		serviceBound = bindService(new Intent(this.getApplicationContext(), ComUpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		Resources res = getResources();
		View layoutRoot = findViewById(R.id.layout_root);
		layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_list.png")));
		setRootView(layoutRoot);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(extras.getString("com.dradetia.pagetitle"));
			// The title colour falls back to FF40FF00 when no TitleColor preference is stored.
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		}
		else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		// The spinner stays on until storeStories has fetched the result.
		setSupportProgressBarIndeterminateVisibility(true);
		feedType = extras.getInt("com.dradetia.feed_type");
		
		// Feed type 8 defaults to the news story layout and every other type to the social one;
		// the story_fragment_layout extra overrides either.
		int defaultLayout = feedType == 8 ? R.layout.news_story_fragment : R.layout.social_story_fragment;
		feedsFragment = (FeedsFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		feedsFragment.configure(feedType, extras.getInt("com.dradetia.story_fragment_layout", defaultLayout));
		firstResumeDone = false;
		
		// MenuType 2 selects the sliding menu; on the first run it is opened once and the flag is
		// then stored as false.
		if(getPrefs().getInt("MenuType", 1) == 2) {
			setupSlidingMenu();
			if(getPrefs().getBoolean("isFirstTimeRunning", true)) {
				slidingMenu.showMenu(true);
				getPrefs().edit().putBoolean("isFirstTimeRunning", false).commit();
			}
		}
		
		AppUtils.checkNetworkOrWarn(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ads are requested only when enabled for list pages; later resumes ask for a bottom
		// banner, and the ad arrives in onAdReady.
		if(AppPreferences.isEnabled("AdsEnabledFor", ScreenMode.ListPages)) {
			// An interstitial may only be shown on the first resume after creation
			if(!firstResumeDone && AppPreferences.isEnabled("InterstitialsEnabledFor", ScreenMode.ListPages))
				AdManager.requestAd(this, getPrefs(), this, AdType.ANY );
			else 
				AdManager.requestAd(this, getPrefs(), this, AdType.BANNER_BOTTOM );
		}
		firstResumeDone = true;
	}
	@Override
	public void onPause() {
		// Hiding and dropping the ad here means each resume shows a newly requested one.
		if(adView != null) {
			adView.hide(false);
			adView = null;
		}
		super.onPause();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls, as in onBackPressed, see the search
		// intent.
		setIntent(intent);
		handleSearchIntent(intent);
	}
	protected void handleSearchIntent(Intent intent) {
		// Only ACTION_SEARCH with a non-empty query changes the list; other intents are ignored.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if(!TextUtils.isEmpty(query)) {
				query = query.trim();
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "com.obvavia.virginmobilefreefest.providers.seedsuggestionprovider", 1);
				suggestions.saveRecentQuery(query, null);
				// Hash signs are removed and single quotes doubled before the text goes into the
				// LIKE patterns; e.g. #rock'n gives Title LIKE '%rock''n%' and the same pattern
				// for Description.
				String filter = query.replace("#", "");
				filter = filter.replace("'", "''");
				String loadFilter = query.replace("#", "");
				loadFilter = loadFilter.replace("'", "''");
				String where = "(StoryCache.Title LIKE '%" + filter + "%') OR (StoryCache.Description LIKE '%" + loadFilter + "%')";
				feedsFragment.setSearchQuery(where);
				searchActive = true;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Views are released before super.onDestroy, while the root view reference is still set.
		AppUtils.releaseView(getRootView());
		setRootView(null);
		
		super.onDestroy();
		
		// The flag is cleared after unbinding, so the connection is not unbound twice.
		if(serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
		}
		SQLiteDatabase.releaseMemory();
	}
	protected void requestFeeds() {
		sendFeedRequest();
	}
	private void sendFeedRequest() {
		try {
			// Request type 8 carries every feed of this activity's type read from the provider.
			ComRequest request = new ComRequest(8, loadFeedsFromDb());
			requestId = feedService.submitRequest(request);
			// Poll the service until the request has completed
			handler.removeCallbacks(pollRunnable);
			handler.postDelayed(pollRunnable, 500);
		}
		catch (RemoteException e) {
			// A failed remote call is only logged; no poll is scheduled and the spinner stays on.
			e.printStackTrace();
		}
	}
	private Vector<Feed> loadFeedsFromDb() {
		Resources res = getResources();
		// The URI is built from the package name, the Selected_InstanceID preference (-1 when
		// unset) and feedType, and sorted by the feeds_sort string.
		Cursor c = getContentResolver().query(
			Uri.parse(String.format(res.getString(R.string.feeds_uri), getPackageName(), getPrefs().getLong("Selected_InstanceID", -1), feedType)),
			res.getStringArray(R.array.feeds_projection), null,	null, res.getString(R.string.feeds_sort));
		Vector<Feed> feeds = new Vector<Feed>();
		// An empty cursor gives an empty vector; each row becomes a Feed with false and an empty
		// string as its last two arguments.
		if(c.moveToFirst()) {
			do {
				String url = c.getString(c.getColumnIndex("URL"));
				int feedID = c.getInt(c.getColumnIndex("_id"));
				String title = c.getString(c.getColumnIndex("Name"));
				int feedtypeID = c.getInt(c.getColumnIndex("FeedTypeID"));
				Feed f = new Feed(feedID, title, url, feedtypeID, false, "");
				feeds.addElement(f);
			} while(c.moveToNext());
		}
		c.close();
		return feeds;
	}
	public void storeStories() {
		try {
			@SuppressWarnings("unchecked")
			Vector<Story> stories = (Vector<Story>)feedService.fetchResult(requestId, false);
			// The spinner is hidden as soon as the result is fetched, even if storing fails later.
			setSupportProgressBarIndeterminateVisibility(false);
			long lastID = -1;
			ArrayList<ContentProviderOperation> ops =
				new ArrayList<ContentProviderOperation>();
			Resources res = getResources();
			// Example: stories whose getUpdatedAt values are 3, 3, 5 produce delete FeedID=3,
			// insert, insert, delete FeedID=5, insert, so each feed's old rows go before its new
			// ones.
			for(int i = 0; i < stories.size(); i++) {
				Story st = stories.elementAt(i);
				// Stories of a feed arrive together; clear the cached ones once per feed
				if(st.getUpdatedAt() != lastID) {
					lastID = st.getUpdatedAt();
					String where = "FeedID = ?";
					String[] whereArgs = new String[1];
					whereArgs[0] = Long.toString(lastID);
					ops.add(ContentProviderOperation
							.newDelete(Uri.parse(String.format(res.getString(R.string.story_uri), getPackageName(), 0)))
							.withSelection(where, whereArgs).build());
				}
				ContentValues values = new ContentValues();
				// The getUpdatedAt value fills FeedID, the same value used by the delete above.
				values.put("FeedID", st.getUpdatedAt());
				// The regex removes each span from '<' to the nearest '>', so <b>Hi</b> becomes
				// Hi; the author fills Title and the source fills Description.
				values.put("Title", st.getAuthor().replaceAll("\\<.*?>", ""));
				values.put("Description", st.getSource().replaceAll("\\<.*?>", ""));
				values.put("Link", st.getCategory());
				values.put("PubDate", st.getPublishedAt());
				values.put("Image", st.getImageUrl());
				String tagLine = st.getTagline();
				values.put("Source", tagLine == null ? "" : tagLine);
				try {
					ops.add(ContentProviderOperation
							.newInsert(Uri.parse(String.format(res.getString(R.string.story_uri), getPackageName(), 0))).withValues(values).build());
				}
				catch(Exception e) { e.printStackTrace(); }
			}
			// All deletes and inserts go in one applyBatch to the provider whose authority is the
			// package name, then the list reloads; any exception skips the reload and is only
			// logged.
			getContentResolver().applyBatch(getPackageName(), ops);
			feedsFragment.restartLoading();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SearchOptions searchOption = SearchOptions.None;
		// Feed types 8, 9, 10 and 11 map to news, social news, video and photo search; any other
		// type keeps None.
		if(feedType == 8)
			searchOption = SearchOptions.NewsSearchEnabled;
		else if(feedType == 9)
			searchOption = SearchOptions.SocialNewsSearchEnabled;
		else if(feedType == 10)
			searchOption = SearchOptions.VideoSearchEnabled;
		else if(feedType == 11)
			searchOption = SearchOptions.PhotosSearchEnabled;
		if(AppPreferences.isEnabled(searchOption)) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String searchButtonName = String.format(getSkinPathPattern(), "button_title_search.png");
			BitmapDrawable drawable = new BitmapDrawable(getResources(), searchButtonName);
			// Setting the target density scales the skin icon to this screen.
			drawable.setTargetDensity(metrics);
			menu.add(Menu.NONE, R.id.search_action_item, Menu.NONE, "Search")
			    .setIcon(drawable)
			    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
		{
			ActivityManager tasks = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = tasks.getRunningTasks(10);
			// With the sliding menu in use and this activity alone in the front task, Up toggles
			// the menu; otherwise it finishes the screen.
			if(getPrefs().getInt("MenuType", -1) == 2 && taskList.get(0).numActivities <= 1) {
				slidingMenu.toggle(true);
				return true;
			}
			finish();
			return true;
		}
		else if(item.getItemId() == R.id.search_action_item) {
			onSearchRequested(); return true; 
		}
		return false;
	}
	@Override
	public void onBackPressed() {
		// Clears the filter and the SearchManager query extras from the stored intent, so only the
		// next back press finishes.
		if(searchActive) {
			searchActive = false;
			feedsFragment.setSearchQuery("");
			this.getIntent().removeExtra("query");
			this.getIntent().removeExtra("user_query");
		}
		else {
			finish();
		}
	}
	@Override
	public void onAdReady(final Context context, final AdView ad) {
		// A null ad is ignored; banners go into the banner container and interstitials over the
		// layout root, while other types are kept in adView but not shown.
		if(ad != null) {
			adView = ad;
			final ViewGroup container;
			switch(ad.getType()) {
				case BANNER_BOTTOM:
					container = (ViewGroup)this.findViewById(R.id.list_banner_ad_container);
					break;
				case INTERSTITIAL:
					container = (ViewGroup)this.findViewById(R.id.layout_root);
					break;
				default: container = null;
			}
			if(container != null) {
				ad.show(context, container, true, new AdAnimationListener(this,ad));
			}
		}
	}
	@Override
	public void onRecordSaved(int tabType, int visualType, long itemID, String title, String categoryID) {
		// Each selection is logged to Flurry and Google Analytics with its title and tab type.
		HashMap<String, String> usageData = new HashMap<String, String>(); 
		usageData.put("item", title); 
		FlurryAgent.logEvent("Menu Touch", usageData, false);
        EasyTracker.getTracker().sendEvent("Menu", "Touch", title, Long.valueOf(tabType));
        // A different feed type among 8, 9, 10 and 11 calls recreate and then finish before the
        // checks below.
        if((tabType == 8 || tabType == 10 ||
        		tabType == 9 || tabType == 11) && tabType != feedType) {
        	recreate();
        	finish();
        }
        // Picking the current feed type only toggles the sliding menu.
        if(tabType == feedType) {
        	slidingMenu.toggle(true);
        }
        else {
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), tabType, itemID, title, categoryID);
			// After opening tab types 80, 2, 3, 6, 20 or 124 this activity finishes, so Back does
			// not return to it.
			if(tabType == 80 || tabType == 2 || tabType == 3 ||
					tabType == 6 || tabType == 20 || tabType == 124)
				finish();
        }
	}
	protected void setupSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset); 
		slidingMenu.setFadeDegree(.35f);
		slidingMenu.attachToActivity(this, 1);
		slidingMenu.setMenu(R.layout.sliding_menu_fragment);

		// Puts a new MenuFragment into the sliding_menu container, replacing any fragment already
		// there.
		getSupportFragmentManager().beginTransaction().replace(R.id.sliding_menu, new MenuFragment()).commit();
	}
}
