/*
 * Opens one feed group: loads the layout named by an intent extra, applies the skin images, then
 * reads the group's FilterType through the app's content provider using raw SQL passed as the
 * selection. For FilterType 1 it counts the group's feeds for instance 0 or the selected instance,
 * and with exactly one it opens that feed's slide show and finishes. Otherwise the
 * FeedinatorFragment gets the feed type, group type and group id. Ads, the optional sliding menu
 * and menu touches are handled as on the other list screens. Up may reset the fragment to its
 * list, but Back always finishes.
 */
package com.dradetia.core.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.FeedinatorFragment;
import com.dradetia.core.fragments.MenuFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one feed group in a FeedinatorFragment. A FilterType 1 group with exactly one matching
 * feed skips the list and opens that feed as a slide show.
 */
public class FeedinatorActivity extends BaseFragmentActivity implements RecordCallback, AdManager.AdListener 
{
	/**
	 * Set to false in onCreate so that only the first onResume can ask for an interstitial.
	 */
	private boolean resumed = true;
	protected FeedinatorFragment feedinatorFragment;
	private SlidingMenu slidingMenu;
	private AdView adHandle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		resumed = false;
		// The layout id comes from the intent. That layout must contain layout_root and
		// fragment_container, because both are looked up below.
		setContentView(extras.getInt("com.dradetia.activity_layout"));
		
		Resources resources = getResources();
		
		View root = findViewById(AppResources.IdRes.layout_root);
		root.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_list.png")));
		setRootView(root);
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(!AppPreferences.isEnabled(WidgetOptions.HideTitles))
		{
			getSupportActionBar().setTitle(extras.getString("com.dradetia.pagetitle"));
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", 
					"FF40FF00")));
		}
		else
		{
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		setSupportProgressBarIndeterminateVisibility(true);
		
		feedinatorFragment = (FeedinatorFragment) getSupportFragmentManager().
				findFragmentById(AppResources.IdRes.fragment_container);
		
		boolean isSingle = false;
		String groupId = extras.getString("com.dradetia.group_id");
		StringBuilder query = new StringBuilder();
		query.append("SELECT * FROM FeedinatorGroups ");
		query.append("WHERE FeedinatorGroups._id = ");
		// The group id is quoted and escaped, so id 5 becomes "... _id = '5'". The whole statement
		// is sent as the selection argument of the provider query.
		DatabaseUtils.appendEscapedSQLString(query, groupId);
		
		Log.v("TEST", query.toString());
		
		// The provider URI is a string resource with the package name filled in.
		Uri uri = Uri.parse(String.format(getResources().getString(AppResources.StringRes.sql_uri), getPackageName()));
		Cursor groupCursor = getContentResolver().query(uri, null, query.toString(), null, null);		
		groupCursor.moveToFirst();
		// The group type is read from the first row of the result.
		int groupType = groupCursor.getInt(groupCursor.getColumnIndex("FilterType"));
		groupCursor.close();
		if(groupType == 1)
		{
			// If no instance is selected, the default is -1. Feeds with InstanceID 0 match any
			// instance; the others match only the selected one.
			long instanceId = getPrefs().getLong("Selected_InstanceID", -1L);
			query = new StringBuilder();
			query.append("SELECT * FROM FeedinatorFeeds ") ;
			query.append("WHERE ");
			query.append("(FeedinatorFeeds.InstanceID = 0 OR FeedinatorFeeds.InstanceID = ");
			query.append(instanceId);
			query.append(")");
			query.append(" AND FeedinatorFeeds.FeedinatorGroupId = ");
			DatabaseUtils.appendEscapedSQLString(query, groupId);
			Cursor feedCursor = getContentResolver().query(uri, null, query.toString(), null, null);		
			feedCursor.moveToFirst();
			
			if(feedCursor.getCount() == 1)
			{
				isSingle = true;
				// With exactly one feed in this group, open it directly as a slide show.
				File parentDir = FileUtils.getDirectory(EventApplication.getContext(), "feeds", 
						"Feedinator/" + feedCursor.getInt(feedCursor.getColumnIndex("FeedinatorGroupId")) + "/" + feedCursor.getInt(feedCursor.getColumnIndex("_id")) + "/", 
						true, true);
				File content = new File(parentDir, "feed.json");
				IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), 1001, -1L, "Slide Show", content.getPath());
				// finish() does not end onCreate, so isSingle is what keeps setFeedSource from
				// running below; the sliding menu setup still runs.
				finish();
			}
			feedCursor.close();
		}
		
		if(!isSingle)
		{
			feedinatorFragment.setFeedSource(extras.getInt(
					"com.dradetia.feed_type"), groupType, groupId);
		}
		
		//If we are using the sliding menu setup the sliding menu fragment
		if(getPrefs().getInt("MenuType", 1) == 2)
		{
			setupSlidingMenu();
			if(getPrefs().getBoolean("isFirstTimeRunning", true))
			{
				slidingMenu.showMenu(true);
				getPrefs().edit().putBoolean("isFirstTimeRunning", false).commit();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(AppPreferences.isEnabled("AdsEnabledFor", 
				ScreenMode.ListPages))
		{
			if(!resumed && AppPreferences.isEnabled("InterstitialsEnabledFor", 
					ScreenMode.ListPages))
			{
				AdManager.requestAd(this, getPrefs(), this, AdType.ANY);
			}
			else
			{
				AdManager.requestAd(this, getPrefs(), this, AdType.BANNER_BOTTOM);
			}
		}
		resumed = true;
	}
	
	@Override
	public void onPause()
	{
		if(adHandle != null)
		{
			adHandle.hide(false);
			adHandle = null;
		}
		
		super.onPause();
	}
	
	@Override
    protected void onDestroy()
    {
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		// After destruction SQLite is asked to free the memory it no longer needs from the queries
		// above.
		SQLiteDatabase.releaseMemory();
    }

	//** BEGIN RECORD SELECTED LISTENER **//
	@Override
	public void onRecordSaved(int type, int subType, long id, 
							  String caption, String uri)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", caption);
		FlurryAgent.logEvent("Menu Touch", params, false);
		
		EasyTracker.getTracker().sendEvent("Menu", "Touch", 
				 caption, Long.valueOf(type));

		// Here type 1 toggles the menu, and type 124 is one of the types that finish this activity
		// after opening the new screen.
		if(type == 1)
		{
			getSlidingMenu().toggle(true);
		}
		else
		{
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), type, id, caption, uri);
			if(type == 8 || type == 10 || 
			   type == 9 || type == 124 || 
			   type == 11 || type == 2 ||
			   type == 3 || type == 6 ||
			   type == 20)
			{
				finish();
			}
		}
	}
	//** END RECORD SELECTED LISTENER **//
	
	@Override
	public void onAdReady(Context context, AdView result) 
	{
		if(result != null)
		{
			adHandle = result;
			ViewGroup container = null;
			switch(result.getType())
			{
				case BANNER_BOTTOM:
					container = (ViewGroup) findViewById(AppResources.IdRes.list_banner_ad_container);
					break;
				case INTERSTITIAL:
					container = (ViewGroup) findViewById(AppResources.IdRes.layout_root);
					break;
				default:
					break;
			}
			if(container != null)
			{
				result.show(context, container, 
						true, new FeedinatorAnimationListener(this, result));
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = false;
		if (item.getItemId() == android.R.id.home)
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
			if(getPrefs().getInt("MenuType", -1) == 2 &&
					taskList.get(0).numActivities <= 1)
			{
				slidingMenu.toggle(true);
			}
			else if(!feedinatorFragment.getContentLoaded())
			{
				feedinatorFragment.resetToList();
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
		// Back always finishes, even in the case where Up would only reset the fragment.
		finish();
	}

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
		getSupportFragmentManager()
				.beginTransaction()
				.replace(AppResources.IdRes.sliding_menu, 
						new MenuFragment())
				.commit();
	}
	
	/**
	 * Returns null unless setupSlidingMenu has run, which onCreate does only when MenuType is 2.
	 */
	protected SlidingMenu getSlidingMenu()
	{
		return slidingMenu;
	}
}
