/*
 * Drives the sliding menu: loader 0 fills the list adapter with menu rows, and loader 1 reads
 * weather rows into weatherItems. onActivityCreated sets up the list, starts the weather download,
 * and both starts and binds ComUpdateService. MenuReloadTask then starts loader 1 when the
 * download ends. Each resume starts an update check and a feed refresh. A click dispatches on the
 * row's Type column to the weather popup, the instance picker, a skin install, or the host
 * activity's RecordCallback. Installing a skin downloads a zip if needed, stores the skin as
 * selected and launches SubMainActivity. onDestroy cancels all three tasks, unbinds and stops the
 * service.
 */
package com.dradetia.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradetia.core.AppResources;
import com.dradetia.core.ComUpdateService;
import com.dradetia.core.FeedService;
import com.dradetia.core.ProjectionUtils;
import com.dradetia.core.activities.BaseFragmentActivity;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.adapters.SlidingMenuAdapter;
import com.dradetia.core.parsers.WeatherParser;
import com.dradetia.core.parsers.WeatherParser.WeatherForecast;
import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.core.fragments.dialogs.PushMessagingDialogFragment;
import com.dradetia.core.fragments.dialogs.WeatherPopupDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.tasks.AsyncTaskBase;
import com.dradetia.core.tasks.FeedRefreshTask;
import com.dradetia.core.tasks.UpdateCheckTask;
import com.dradetia.core.tasks.WeatherLoadTask;

import java.io.File;
import java.util.TimeZone;
import java.util.Vector;

public class MenuFragment extends AnalyticsListFragment 
	implements LoaderManager.LoaderCallbacks
{
	/**
	 * Whatever the download returns, completion only initializes loader 1, so the weather rows are
	 * read from the provider afterwards.
	 */
	protected class MenuReloadTask extends WeatherLoadTask
	{

		@Override
		protected void onPostExecute(Object result) 
		{
			reloadAfterCheck((Boolean)result);
		}
		
		protected void reloadAfterCheck(Boolean result)
		{
			reloadWeatherLoader();
		}
		
	}
	
	/**
	 * Sets the default menu layout, which a "com.dradetia.layout_id" argument can still override
	 * through getLayoutId.
	 */
	public MenuFragment()
	{
		super();
		
		setLayoutId(AppResources.LayoutRes.menu_list_fragment);
	}

	protected UpdateCheckTask menuUpdateTask;
	protected FeedRefreshTask cloudUpdateTask;
	protected MenuReloadTask weatherTask;
	
	private boolean serviceBound;
	private RecordCallback menuListener;
	private ServiceConnection serviceConnection = new UpdateServiceConnection(this);
	private SlidingMenuAdapter menuAdapter;
	private String urbanAirshipKey;
	private String urbanAirshipSecret;
	private Vector<WeatherForecast> weatherItems;
	private String appVersion;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view built by the superclass is nested inside the inflated layout. That layout
        // must have a RelativeLayout root and a RelativeLayout with id main_menu_wrapper, or the
        // casts fail.
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        
		RelativeLayout layout = (RelativeLayout) inflater.inflate(getLayoutId(), container, false);
		RelativeLayout wrapper = (RelativeLayout)layout.findViewById(AppResources.IdRes.main_menu_wrapper);
		wrapper.addView(baseView);
		return layout;
    }
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		try
		{
			// The host activity must implement RecordCallback, because other menu clicks are
			// forwarded to it. Any other host makes attach throw.
			menuListener = (RecordCallback) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		Resources r = getResources();
		
		ListView lv = getListView();
		
		// A transparent selector and cache hint keep the rows' own colors showing while scrolling
		// and pressing.
		lv.setSelector(android.R.color.transparent);
		lv.setCacheColorHint(r.getColor(android.R.color.transparent));
		lv.setClickable(true);
		lv.setFocusable(true);
		lv.setItemsCanFocus(true);
		lv.setFastScrollEnabled(true);
		
		// An empty string means an empty menu shows no message.
		setEmptyText("");
		
		menuAdapter = createAdapter();
		setListAdapter(menuAdapter);		
		// The list stays hidden until loader 0 delivers its cursor to handleLoadFinished.
		setListShown(false);
		
		getLoaderManager().initLoader(0, null, this);
		
		// The download URL is CloudDirectory with "Feeds/weather.xml" appended; for example "dir/"
		// gives "dir/Feeds/weather.xml".
		String[] params = new String[]{
			getPrefs().getString("CloudDirectory", "") + "Feeds/weather.xml"
		};
		
		weatherTask = new MenuReloadTask();
		weatherTask.execute(params);
		
		try
		{
			// The version name is used, falling back to versionCode and then "". It becomes the
			// suffix of the menu-hint preference key.
			appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			try
			{
				appVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
			}
			catch(PackageManager.NameNotFoundException e1)
			{
				appVersion = "";
			}			
		}
		
		// The service is started as well as bound, so it keeps running apart from the binding
		// until onDestroy calls stopService.
		Intent intent = new Intent(getActivity().getApplicationContext(), ComUpdateService.class);
		getActivity().startService(intent);
		// The result is kept so that onDestroy unbinds only after a successful bind.
		serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		// This hook runs as soon as bindService returns, before onServiceConnected has supplied
		// updateService.
		onBindComplete();
		
		if(ProjectionUtils.pushEnabled && !FileUtils.isStorageAvailable(getActivity()))
		{
			urbanAirshipKey = getPrefs().getString("UrbanAirshipKey", null);
			urbanAirshipSecret = getPrefs().getString("UrbanAirshipSecret", null);
			
			if(!StringUtils.isEmpty(urbanAirshipKey) && !StringUtils.isEmpty(urbanAirshipSecret))
			{
				AppPreferences prefs = getPrefs();
				int pushStatus = prefs.getInt("PushStatus", 0);
				
				// PushStatus 0 shows the push dialog once and stores 1, and any value of 1 or more
				// skips the prompt. Negative values pass this check but match no case.
				if(pushStatus < 1)
				{
					AppPreferences.PreferencesEditor editor = prefs.edit();			
					
					switch(pushStatus)
					{
						case 0: 
							
							PushMessagingDialogFragment.newInstance(getSkinName())
								.show(getActivity().getSupportFragmentManager(), "dialog");
							editor.putInt("PushStatus", 1);
							editor.commit();

							break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		// Tasks are cancelled first, so none of them delivers results to a fragment that is going
		// away.
		if(menuUpdateTask != null)
			menuUpdateTask.cancel(true);
		
		if(weatherTask != null)
			weatherTask.cancel(true);	
		
		if(cloudUpdateTask != null)
			cloudUpdateTask.cancel(true);
		
		super.onDestroy();
		
		// The service is unbound and then stopped, which ends it because it was also started in
		// onActivityCreated.
		if(serviceBound)
		{
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
			
			Intent intent = new Intent(getActivity().getApplicationContext(), ComUpdateService.class);
			getActivity().stopService(intent);
		}
		
		SQLiteDatabase.releaseMemory();
	}

	@Override
	public void onResume() 
	{
		super.onResume();

		// Builds CloudDirectory + "Updates/%1$s-%2$s.xml", with "-test" before ".xml" in test
		// mode. The placeholders are left for UpdateCheckTask to fill.
		StringBuilder pattern = new StringBuilder();
		pattern.append(getPrefs().getString("CloudDirectory", ""));
		pattern.append("Updates/%1$s-%2$s");
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("test_mode", false))
			pattern.append("-test");
		pattern.append(".xml");
		
		String[] params = new String[] { getSkinName(), pattern.toString() };
		
		// Fresh tasks are created on every resume. The fields keep the latest ones so onDestroy
		// and a skin-install click can cancel them.
		menuUpdateTask = new UpdateCheckTask();
		menuUpdateTask.execute(params);
		
		cloudUpdateTask = new FeedRefreshTask();
		// The feed refresh gets a one-element array whose only element is null.
		cloudUpdateTask.execute(new String[1]);
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) 
	{
		Cursor c = menuAdapter.getCursor();
		// The click position is used directly as the cursor row, which assumes the adapter shows
		// one row per cursor row.
		c.moveToPosition(position);
		
		int type = c.getInt(c.getColumnIndex("Type"));		
		
		// Type 111 opens weather, type 1 opens the instance picker, type 110 installs the skin
		// named in Custom, and any other type goes to the host activity.
		if(type == 111)
		{
			// The popup gets weatherItems as it is right now. The restarted loader delivers fresh
			// rows later through loadWeather.
			getLoaderManager().restartLoader(1, null, this);
			showWeather();
		}
		else if(type == 1)
		{
			showInstancePicker();
		}
		else if(type == 110)
		{
			// The background tasks are stopped before installSkin, which may download a skin and
			// launch another activity.
			if(menuUpdateTask != null)
				menuUpdateTask.cancel(true);
			
			if(weatherTask != null)
				weatherTask.cancel(true);
			
			if(cloudUpdateTask != null)
				cloudUpdateTask.cancel(true);			
			
			installSkin(c.getString(c.getColumnIndex("Custom")));
		}
		else
		{
			// Type, position, id, Name and Custom are passed to the activity, which decides what
			// the row opens.
			menuListener.onRecordSaved(
					c.getInt(c.getColumnIndex("Type")), 
					position, 
					id, 
					c.getString(c.getColumnIndex("Name")),
					c.getString(c.getColumnIndex("Custom")));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) 
	{
		Resources resources = getActivity().getResources();
		String query = null, sort = null;
		String[] projection = null;
		Uri uri = null;		
		
		if(loaderId == 0)
		{
			query = resources.getString(AppResources.StringRes.sliding_menuitems_uri);
			// The URI pattern is filled with the package name and the selected instance id, which
			// is -1 when none has been chosen.
			query = String.format(query, getActivity().getPackageName(), getPrefs().getLong("Selected_InstanceID", -1L));
			
			projection = resources.getStringArray(AppResources.ArrayRes.menuitems_projection);
			sort = resources.getString(AppResources.StringRes.sliding_menuitems_sort);
			
			uri = Uri.parse(query);
					
			return new CursorLoader(
				getActivity(), uri, projection, null, null, sort);
		}
		else if(loaderId == 1)
		{
			// The weather URI uses the same package-name and instance-id pattern as loader 0.
			uri = Uri.parse(String.format(resources.getString(AppResources.StringRes.weather_uri), getActivity().getPackageName(), getPrefs().getLong("Selected_InstanceID", -1L)));
			
			String[] proj = resources.getStringArray(AppResources.ArrayRes.weather_projection);
				
			return new CursorLoader(
					getActivity(), uri, proj, null, null, resources.getString(AppResources.StringRes.weather_sort));
		}
		else
		{
			// Any other id gets no loader.
			return null;
		}
	}	

	@Override
	public void onLoadFinished(Loader arg0, Object arg1) 
	{
		// The class implements the raw LoaderCallbacks type, so the arguments are cast here.
		handleLoadFinished((Loader<Cursor>)arg0, (Cursor)arg1);
	}

	public void handleLoadFinished(Loader<Cursor> loader, Cursor data) 
	{		
		switch(loader.getId())
		{
			case 0:
				
				menuAdapter.swapCursor(data);
				
				// The list is animated in when the fragment is on screen, and shown directly
				// otherwise, for example during a restore.
				if (isResumed()) 
				{
		            setListShown(true);
		        } 
				else
				{
		            setListShownNoAnimation(true);
		        }
				break;
			case 1:
				// Weather rows only feed weatherItems, and the adapter is left untouched.
				loadWeather(data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) 
	{
		// The adapter is cleared whichever loader is reset, including the weather loader.
		menuAdapter.swapCursor(null);
	}
	
	protected SlidingMenuAdapter createAdapter()
	{
		// Text and cell colors come from preference hex strings, with the literals as fallbacks.
		// The host must be a BaseFragmentActivity, which supplies the skin path pattern.
		return new SlidingMenuAdapter(
			getActivity(), 
			null, 
			ColorUtils.parseColor(getPrefs().getString("MenuTextColor", "FF40FF00")),
			ColorUtils.parseColor(getPrefs().getString("MenuCellColor", "00000000")),
			((BaseFragmentActivity)getActivity()).getSkinPathPattern());
	}
	
	/**
	 * Downloads a skin zip behind a non-cancelable progress dialog. On success it applies the
	 * skin, and on failure it shows an error dialog.
	 */
	class SkinDownloadTask extends AsyncTaskBase
	{

		private ProgressDialogFragment progressDialog;
		private String skinName;
		
		@Override
		protected void onPostExecute(Object result) 
		{
			finishDownload((Boolean)result);
		}

		@Override
		protected void onProgressUpdate(Object... progress) 
		{
			updateProgress((Integer[])progress);
		}

		public SkinDownloadTask(String name) 
		{
			super();

			skinName = name;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			progressDialog.show(getFragmentManager(), "dialog");
			progressDialog.setCancelable(false);
		}

		protected void updateProgress(Integer... progress)
		{
			ProgressDialog dialog = (ProgressDialog)progressDialog.getDialog();
			if(dialog != null)
			{
				// A progress value of -1 switches the dialog to an indeterminate "Copying
				// files..." state. Any other value is set as the progress.
				if(progress[0] == -1)
				{
					dialog.setMessage("Copying files...");
					dialog.setIndeterminate(true);
				}
				else
				{
					dialog.setProgress(progress[0]);
				}
			}
		}
		
	    protected void finishDownload(Boolean result) 
	    {
	    	// The state-loss-tolerant dismiss and commit are used because the download can finish
	    	// after the activity has saved its state.
	    	progressDialog.dismissAllowingStateLoss();

	    	if(result)
	    	{
	    		applySkin(skinName);
	    	}
	        else
	        {
	        	getFragmentManager().beginTransaction().add(MessageDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK"), "dialog")
	        		.commitAllowingStateLoss();
	        }
	    }
		
	}
	
	protected String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * A hook for subclasses, called right after bindService returns.
	 */
	protected void onBindComplete() { }
	
	protected String getInstanceName()
	{
		return getPrefs().getString("Selected_Instance_Name", "");
	}
	
	public void loadWeather(Cursor data)
	{
		// Without a selected instance, weatherItems keeps its previous value, and it stays null if
		// it was never loaded.
		if(getPrefs().getLong("Selected_InstanceID", -1L) != -1L)
		{			
			weatherItems = new Vector<WeatherForecast>();

			// An empty cursor leaves an empty vector. Each row becomes one forecast, with its
			// integer columns turned into strings.
			if(data.moveToFirst())
			{
				WeatherParser source = new WeatherParser();

				do
				{
					WeatherForecast forecast =
						source.new WeatherForecast(
								Integer.toString(data.getInt(data.getColumnIndex("ID"))),
								Integer.toString(data.getInt(data.getColumnIndex("InstanceID"))),
								Integer.toString(data.getInt(data.getColumnIndex("Day"))),
								data.getString(data.getColumnIndex("Location")),
								data.getString(data.getColumnIndex("ImageURL")),	
								data.getString(data.getColumnIndex("Icon")),
								data.getString(data.getColumnIndex("SkyIcon")),
								data.getString(data.getColumnIndex("TempHigh")),
								data.getString(data.getColumnIndex("TempLow")),
								data.getString(data.getColumnIndex("Precipitation")),
								data.getString(data.getColumnIndex("HeatIndex")),
								data.getString(data.getColumnIndex("WindChill")),
								data.getString(data.getColumnIndex("Summary")),
								data.getString(data.getColumnIndex("Detail")),
								Integer.toString(data.getInt(data.getColumnIndex("Active")))
								);
						
					weatherItems.addElement(forecast);
						
				}while(data.moveToNext());
			}
		}
	}
	
	public void showWeather()
	{
		String skin = AppPreferences.getSkinName(getActivity());
		StringBuilder resources = new StringBuilder();
		// Builds "<skins dir>/<skin>/%1$s" so the popup can resolve the skin's resource files by
		// name.
		File f = FileUtils.getDirectory(getActivity(), "skins", false, true);
		resources.append(f.getPath());
		resources.append("/");
		resources.append(skin);
		resources.append("/%1$s");		
		
		// Without a stored instance time zone, the device's default zone ID is used.
		WeatherPopupDialog dialog = new WeatherPopupDialog(getActivity(), weatherItems, resources.toString(), getPrefs().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
		dialog.setStyle(WeatherPopupDialog.STYLE_NO_FRAME, android.R.style.Theme);
		dialog.show(getFragmentManager(), "weather_fragment");
	}
	
	public void reloadWeatherLoader()
	{
		// The weather task can finish after the fragment has detached, and then there is no loader
		// manager to use.
		if(getActivity() != null)
		{
			getLoaderManager().initLoader(1, null, this);
		}
	}
	
	public void showInstancePicker()
	{		
		InstancePickerDialog dialog = new InstancePickerDialog(getPrefs());
		dialog.show(getFragmentManager(), null);
		// When an instance is picked, PushTagCallback updates the menu-hint flag and the push
		// tags.
		dialog.addPickListener(new PushTagCallback(this));
	}
	
	protected void markMenuHintShown()
	{
		getPrefs()
			.edit()
			.putBoolean("menu_hint_has_been_shown_for_" + getAppVersion(), true)
			.commit();
	}
	
	/**
	 * Set by UpdateServiceConnection once the bound service connects. It is null before that.
	 */
	FeedService updateService;
	final Runnable uiUpdateRunnable = new NoOpRunnable(this);
	
	public void installSkin(String name)
	{
		boolean fetch = true;
		
		StringBuilder path = new StringBuilder();
		File directory = FileUtils.getDirectory(getActivity(), "skins", false, true);
		path.append(directory.getPath());
		path.append(File.separator);
		path.append(name);
		
		File f = new File(path.toString());
		
		// If the skin directory exists with more than one entry, or cannot be listed, the skin is
		// applied without downloading. With zero or one entry the directory is deleted and
		// downloaded again. A missing directory is always downloaded.
		if(f.exists())
		{
			File[] files = f.listFiles();
			
			if(files == null || files.length > 1)
				fetch = false;
			
			if(fetch)
			{
				for(int i = 0; i < files.length; i++)
					files[i].delete();
				
				f.delete();
			}
			else
			{
				applySkin(name);
			}
		}
		
		if(fetch)
		{
			StringBuilder url = new StringBuilder();
			url.append(getPrefs().getString("CloudDirectory", ""));
			url.append("Skins/");
			url.append(name);
			url.append("_android_");
			
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Only a density of exactly 160 dpi gets the mdpi zip. For example, 320 dpi with the
			// name "blue" requests "Skins/blue_android_xhdpi.zip".
			if(metrics.densityDpi == 160)
				url.append("mdpi.zip");
			else
				url.append("xhdpi.zip");
			
			new SkinDownloadTask(name).execute(new String[] { url.toString() });
		}
	}
	
	private void applySkin(String name) 
	{
		if(weatherTask != null)
			weatherTask.cancel(true);	
		
		AppPreferences prefs = AppPreferences.getDefault(getActivity());
		AppPreferences.PreferencesEditor editor = prefs.edit();
		// The chosen skin is saved in the default preferences, while this fragment switches to the
		// skin's own preferences.
		editor.putString("Selected_Skin", name);
		editor.commit();
		
		setPrefs(AppPreferences.getInstance(getActivity(), name));
		
		Intent launch = new Intent();
		// The activity pattern turns "SubMainActivity" into a full class name inside this package.
		launch.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "SubMainActivity"));
		startActivity(launch);
	}
}
