/*
 * Hosts a FeaturedListFragment in a screen whose background and action bar images come from the
 * current skin path, and adds a sliding menu when the MenuType preference is 2. onResume asks
 * AdManager for an ad and onAdReady places it in a container picked by its type, while onPause
 * hides it. Row taps reach featureSelected, which either installs a skin or opens a screen through
 * IntentLauncher. A skin is launched straight from its local folder or first downloaded as a zip
 * by SkinDownloadTask, which shares the progressDialog field with onPause.
 */
package com.dradetia.core.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fragments.FeaturedListFragment;
import com.dradetia.core.fragments.MenuFragment;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.holders.RowHolder;
import com.dradetia.core.tasks.AsyncTaskBase;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FeaturedListActivity extends BaseFragmentActivity implements RecordCallback,
		AdManager.AdListener 
{
	protected FeaturedListFragment featuredFragment;
	
	private ProgressDialogFragment progressDialog;
	private SlidingMenu slidingMenu;
	/**
	 * Set to false in onCreate so that only the first onResume after creation may ask for an
	 * interstitial; onResume sets it back to true, so later resumes ask only for bottom banners.
	 */
	private boolean resumed = true;
	private AdView adHandle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The page title comes from the "com.dradetia.pagetitle" extra when titles are not hidden.
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.featured_list);
		
		Resources resources = getResources();
		
		View root = findViewById(AppResources.IdRes.layout_root);
		// Skin images are read from disk by filling the file name into the skin path pattern; the
		// title bar uses back_title.png the same way.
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
		
		featuredFragment = (FeaturedListFragment) getSupportFragmentManager().
				findFragmentById(AppResources.IdRes.list_fragment);
		resumed = false;
		
		//If we are using the sliding menu setup the sliding menu fragment
		if(getPrefs().getInt("MenuType", 1) == 2)
		{
			setupSlidingMenu();
			// The menu is opened once, and the flag is committed as false so later launches start
			// with it closed; the same key is also read by FeedinatorActivity, so whichever screen
			// opens first uses it up.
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
			// First resume with interstitials enabled: AdType.ANY. Every other resume, or
			// interstitials disabled: a bottom banner.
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
		// The ad is hidden and forgotten so the ad delivered after the next resume becomes the
		// only handle.
		if(adHandle != null)
		{
			adHandle.hide(false);
			adHandle = null;
		}
		
		// getDialog() is null when the fragment has no dialog, so only a dialog that is actually
		// showing is dismissed.
		if(progressDialog != null && progressDialog.getDialog() != null)
		{
			progressDialog.dismissAllowingStateLoss();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent)
	{
		// Storing the new intent makes later getIntent() calls return it instead of the launching
		// one.
		setIntent(newIntent);
		handleIntent(newIntent);
	}
	
	protected void handleIntent(Intent intent)
	{
		//Hook for subclasses, called from onNewIntent
	}

	@Override
    protected void onDestroy()
    {
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = false;
		if (item.getItemId() == android.R.id.home)
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// The first entry is the current task. With one activity or none below it, Up toggles
			// the menu, because finishing would leave the app. slidingMenu exists only when
			// MenuType is 2, which this condition also requires.
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
			if(getPrefs().getInt("MenuType", -1) == 2 &&
					taskList.get(0).numActivities <= 1)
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
	public void onAdReady(Context context, AdView result) 
	{
		if(result != null)
		{
			adHandle = result;
			ViewGroup container = null;
			// Only banner and interstitial types get a container. Any other type is never shown,
			// yet adHandle still holds it so onPause can hide it.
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
						true, new FeaturedListAnimationListener(this, result));
			}
		}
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

		// Type 124 toggles the sliding menu instead of opening a screen.
		if(type == 124)
		{
			slidingMenu.toggle(true);
		}
		else
		{
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), type, id, caption, uri);
			// For these types the new screen replaces this one, so this activity finishes; every
			// other type keeps it on the back stack.
			if(type == 8 || type == 10 || 
			                type == 9 || type == 80 ||
			                type == 2 || type == 3 ||
			                type == 6 || type == 20 ||
					 type == 11)
			{
				finish();
			}
		}
	}
	//** END RECORD SELECTED LISTENER **//
	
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
		// The MenuFragment goes into the sliding_menu container of the layout set by setMenu just
		// above, so setMenu must run before this transaction.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(AppResources.IdRes.sliding_menu, 
						new MenuFragment())
				.commit();
	}
	
	public void featureSelected(View view)
	{
		// The row view's tag must be a RowHolder. Its count selects the screen type, timestamp is
		// passed as the id and label as the uri, or as the skin guid when count is 110.
		RowHolder holder = (RowHolder) view.getTag();
		if(holder.count == 110)
		{
			installSkin(holder.label);
		}
		else
		{
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), holder.count, holder.timestamp, null, holder.label);
		}
	}
	
	public void installSkin(String guid)
	{
    	// The skin lives in the "skins" directory under a folder named after the guid.
    	File dir = FileUtils.getDirectory(this, "skins", false, true);
    	StringBuilder path = new StringBuilder(dir.getPath());
    	path.append(File.separator);
    	path.append(guid);
    	
    	File skin = new File(path.toString());
    	boolean needsDownload = true;
    	
    	if(skin.exists())
    	{
    		File[] files = skin.listFiles();
    		// A folder with two or more entries counts as installed and is launched directly. If
    		// listFiles returns null, the folder is also treated as installed.
    		if(files != null && files.length <= 1)
    		{
    			//A skin folder with at most one file is removed and downloaded again
				for (int i = 0; i < files.length; i++) 
				{
					files[i].delete();
				}
				needsDownload = true;
				
				skin.delete();
    		}
    		else
    		{
    			launchSkin(guid);
    			needsDownload = false;
    		}
    	}
    	
    	//Download the skin from the cloud if it is missing or was removed above
    	if(needsDownload)
    	{
			// The URL is CloudDirectory + "Skins/" + guid + "_android_" + density + ".zip". For
			// guid "abc" on a medium-density screen this gives
			// "<CloudDirectory>Skins/abc_android_mdpi.zip"; every other density gets the xhdpi
			// file.
			StringBuilder cloudUrl = new StringBuilder();
			cloudUrl.append(getPrefs().getString("CloudDirectory",""));
			cloudUrl.append("Skins/");
			cloudUrl.append(guid);
			cloudUrl.append("_android_");
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        if(metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
	        {
	        	cloudUrl.append("mdpi");
	        }
	        else
	        {
	        	cloudUrl.append("xhdpi");
	        }
	        cloudUrl.append(".zip");
	        
	        String[] params = {cloudUrl.toString()};
	        SkinDownloadTask downloadTask = new SkinDownloadTask(guid);
	        downloadTask.execute(params);
    	}
    }
	
	private void launchSkin(String skin)
	{
		// The skin name is saved in the default preferences before this activity switches to the
		// skin's own preferences, so the choice is stored wherever the new SubMainActivity reads
		// it.
		AppPreferences.PreferencesEditor editor = AppPreferences.getDefault(this).edit();
		editor.putString("Selected_Skin", skin);
		editor.commit();
		setPrefs(AppPreferences.getInstance(this, skin));
		Intent sub = new Intent();
		sub.setClassName(this.getPackageName(), String.format(getActivityClassPattern(), "SubMainActivity"));
		startActivity(sub);
	}
	
	/**
	 * A non-static inner task, so it writes the activity's progressDialog field and calls
	 * launchSkin on this activity. It is started with the zip URL as its single parameter.
	 */
	class SkinDownloadTask extends AsyncTaskBase
	{
		private String skinName;
		
		public SkinDownloadTask(String skinName)
		{
			this.skinName = skinName;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			// Not cancelable, so the dialog stays up until onDownloadResult or onPause dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show(getSupportFragmentManager(), "dialog");
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			// The cast needs the progress values to have been published as an Integer array.
			onDownloadProgress((Integer[]) values);
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			onDownloadResult((Boolean) result);
		}
		
		protected void onDownloadProgress (Integer... params)
		{
			if(progressDialog != null)
			{
				ProgressDialog dialog = (ProgressDialog) progressDialog.getDialog();
				if(dialog != null)
				{
					// A value of -1 switches the dialog to an indeterminate "Copying files..."
					// message; any other value is shown as the progress.
					if(params[0] == -1)
					{
						dialog.setMessage("Copying files...");
						dialog.setIndeterminate(true);
					}
					else
					{
						dialog.setProgress(params[0]);
					}
				}
			}
		}
		
		protected void onDownloadResult (Boolean result)
		{
			// Dismissing and showing allow state loss, so they also work after the state was saved.
			try
			{
				progressDialog.dismissAllowingStateLoss();
				// true launches the downloaded skin; false shows an error message dialog instead.
				if(result)
				{
					launchSkin(skinName);
				}
				else
				{
					// A problem occured while trying to download the skin
					MessageDialogFragment errorDialog = MessageDialogFragment
							.newInstance("An error occured while trying to download the app.  Please try again later.", "OK");
					getSupportFragmentManager().beginTransaction().add(errorDialog, "dialog").commitAllowingStateLoss();
				}
			}
			catch(Exception e)
			{
				// Any exception from dismissing, launching or showing the error is only printed
				// and not rethrown.
				e.printStackTrace();
			}
		}
	}
}
