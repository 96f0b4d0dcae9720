/*
 * Builds and runs the app's skinned main menu screen: onCreate reads per-skin preferences, lays
 * out optional widgets (logo, countdown, featured pager, news ticker, weather overlay, settings
 * button) sized from skin image files, embeds a list or grid menu fragment and binds a background
 * update service. Each onResume then starts background tasks for ads, update checks, feed refresh,
 * ticker and weather, and loadAllFeeds starts cursor loaders whose results arrive in
 * onCursorLoaded keyed by loader ID (0 featured, 1 weather). Menu taps funnel through
 * handleMenuAction, which opens submenus, pickers or other screens, or downloads and switches
 * skins. Skin changes cancel every running task, store the new skin and restart via another
 * activity before finishing this one.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources.ArrayRes;
import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.AppResources.PluralsRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.ComUpdateService;
import com.dradetia.core.EventApplication;
import com.dradetia.core.FeedService;
import com.dradetia.core.activities.callbacks.DownloadCallback;
import com.dradetia.core.activities.callbacks.RecordCallback;
import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.adapters.EventFragmentAdapter;
import com.dradetia.core.constants.ScreenMode;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.drawables.LogoImageView;
import com.dradetia.core.drawables.SettingsIconDrawable;
import com.dradetia.core.fragments.MenuGridFragment;
import com.dradetia.core.fragments.MenuListFragment;
import com.dradetia.core.fragments.dialogs.AppUpdateDialogFragment;
import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.ProgressDialogFragment;
import com.dradetia.core.fragments.dialogs.PushMessagingDialogFragment;
import com.dradetia.core.fragments.dialogs.StorageWarningDialogFragment;
import com.dradetia.core.fragments.dialogs.WeatherPopupDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.CountdownTicker;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.helpers.NewsTicker;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.RowHolder;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.Instance;
import com.dradetia.core.models.Story;
import com.dradetia.core.models.SyncOptions;
import com.dradetia.core.parsers.SyncOptionsHandler;
import com.dradetia.core.parsers.WeatherParser;
import com.dradetia.core.tasks.AdsLoadTask;
import com.dradetia.core.tasks.AsyncTaskBase;
import com.dradetia.core.tasks.FeedLoadTask;
import com.dradetia.core.tasks.FeedRefreshTask;
import com.dradetia.core.tasks.UpdateCheckTask;
import com.dradetia.core.tasks.WeatherLoadTask;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainActivity extends BaseFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, DownloadCallback, RecordCallback, AdManager.AdListener {
	
	
	
	/**
	 * Progress dialog shown by SkinDownloadTask; onPause dismisses it, which also stops
	 * onDownloadFinished from acting on a later result.
	 */
	private ProgressDialogFragment downloadDialog;
	/**
	 * Index into updateStore of downloaded update-check content; checkAppUpdate does nothing while
	 * it is null and clears it once that content exists.
	 */
	Integer pendingUpdateIndex = null;

	/* CONFIGURATION OPTIONS */
	boolean testMode;
	/**
	 * Base remote directory from the skin preferences; ads, updates, weather and skin download
	 * URLs are all built by appending paths to it.
	 */
	String cloudDirectory;
	/**
	 * False until the first onResume after creation, so an interstitial ad is only requested on
	 * that first resume and banners are used afterwards.
	 */
	private boolean resumed;
	
	/* ADS */
	protected AdsLoadTask adsTask;

	/* UPDATE/DOWNLOAD */
	protected UpdateCheckTask updateCheckTask;
	/**
	 * Every background task is kept in a field so onDestroy, switchSkin and restartWithDefaultSkin
	 * can cancel it.
	 */
	protected FeedRefreshTask feedRefreshTask;
	protected TickerFeedTask tickerTask;

	/* SERVICES */
	private ServiceConnection serviceConnection = new MainServiceConnection(
			this);
	/**
	 * Result of bindService; onDestroy only unbinds and stops the service when the bind succeeded,
	 * and resets the flag so this cannot happen twice.
	 */
	private boolean serviceBound;

	/* NOTIFICATION */
	private String urbanAirshipKey, urbanAirshipSecret;

	/* FEATURED */
	private EventFragmentAdapter featuredAdapter;
	/**
	 * Exists only when the featured widget is enabled; rotateFeaturedRunnable and featureSelected
	 * work against it.
	 */
	ViewPager featuredPager;
	/**
	 * Row count and current page of the featured cursor, reset by each load of loader 0 and read
	 * by the auto-scroll runnable.
	 */
	int featuredCount, featuredPosition;

	/* COUNTDOWN */
	private boolean countdownEnabled;
	/**
	 * Countdown widget and its fields; countdownEnabled turns false if the countdown background
	 * image is missing, which also stops loadAllFeeds from starting the timer.
	 */
	private RelativeLayout countdownLayout;
	private long countdownDate;
	/**
	 * Recreated on each loadAllFeeds call and cancelled and cleared in onPause, so at most one
	 * ticker runs while the screen is visible.
	 */
	private CountdownTicker countdownTimer;

	/**
	 * Number and unit-label pairs filled by onDownloaded; they are only looked up when the
	 * countdown is enabled.
	 */
	private TextView countdownDaysText, countdownDaysLabel,
			countdownHoursText, countdownHoursLabel, countdownMinutesText,
			countdownMinutesLabel, countdownSecondsText,
			countdownSecondsLabel;

	/* TICKER */
	private View tickerLayout;
	/**
	 * Created only when the ticker is enabled and a ticker URL is set; loadTickerItems relies on
	 * it existing.
	 */
	private NewsTicker tickerView;

	/* WEATHER */
	protected WeatherFeedTask weatherTask;
	/**
	 * Forecast rows from the last weather cursor, first row shown inline and the whole list handed
	 * to the weather popup.
	 */
	private Vector<WeatherParser.WeatherForecast> weatherList;
	private ImageView weatherIcon;
	private TextView weatherTempLabel, weatherSummaryLabel, weatherCityLabel;
	/**
	 * Only looked up and shown when weather is enabled; the individual weather labels are found
	 * unconditionally at the end of onCreate.
	 */
	private LinearLayout weatherOverlayLayout;


	/* UPDATE DB */
	FeedService updateStore;

	/* MENU POPUP */
	PopupWindow menuPopup; 
	
	/* MISC */
	private AdView bannerAd;
	/**
	 * When non-null, the next Back press is consumed and clears it instead of leaving the screen.
	 */
	private Long backDismissId;

	/**
	 * Created on each featured load; onPause, featureSelected and onCursorLoaded remove
	 * rotateFeaturedRunnable from it, and loadAllFeeds reposts it.
	 */
	Handler rotationHandler;
	
	/**
	 * Sets the screen name before the base onCreate, then builds widgets in a fixed order: content
	 * view, menu fragment, skin-file widgets, one-time dialogs, and last the weather labels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the base activity already has the name during its own
		// setup.
		setScreenName("Menu");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.main);
		setupViews();
		// When MenuType is neither 0 nor 1 this opens the first sliding-menu screen and finishes,
		// yet the rest of onCreate still runs on this instance.
		setupSlidingMenu();

		/* Load configuration settings */
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Test mode adds a "-test" suffix to the ads, update and ticker URLs so test feeds are
		// fetched instead.
		testMode = settings.getBoolean("test_mode", false);
		AppPreferences pm = getPrefs();
		cloudDirectory = pm.getString("CloudDirectory", "");

		/* SERVICES */
		Intent service = new Intent(getApplicationContext(),
				ComUpdateService.class);
		// Started as well as bound so the service keeps running independently of the binding;
		// onDestroy both unbinds and stops it.
		startService(service);
		serviceBound = bindService(service, serviceConnection,
				Context.BIND_AUTO_CREATE);

		/* SKIN RESOURCES */
		Resources res = getResources();

		/* MAIN BACK */
		View rl = findViewById(IdRes.main_root_layout);
		// Skin images are loaded from files named by the skin path pattern, e.g. "back_menu.png"
		// formatted into that pattern.
		rl.setBackgroundDrawable(new BitmapDrawable(res, String.format(
				getSkinPathPattern(), "back_menu.png")));
		setRootView(rl);

		/* LOGO */
		LogoImageView iv = (LogoImageView) findViewById(IdRes.main_logo);
		String backFile = String.format(getSkinPathPattern(), "menu_logo.png");
		// Only the image bounds are decoded to size the logo: its height in image pixels is scaled
		// for screen density and the width fills the parent; a missing file hides the logo but
		// keeps its space.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileUtils.decodeBounds(backFile, options);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleForDensity(
							options.outHeight, this)));
			iv.setImageDrawable(new BitmapDrawable(getResources(), backFile));
			iv.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException e) {
			iv.setVisibility(View.INVISIBLE);
		}

		/* COUNTDOWN TIMER */
		countdownEnabled = AppPreferences
				.isEnabled(WidgetOptions.CountDownEnabled);
		// Found even when disabled, because hideCountdown and the disabled branch both need it.
		countdownLayout = (RelativeLayout) findViewById(IdRes.main_countdown_timer_layout);
		if (countdownEnabled) {
			try {
				// Countdown target read as an int preference into a long; loadAllFeeds starts the
				// timer only while CountdownTicker reports time remaining for it.
				countdownDate = pm.getInt("CountdownDate", 0);
				// Default text color is the six-digit "000000"; all eight countdown number and
				// label views share one color.
				int textColor = ColorUtils.parseColor(pm.getString(
						"CountdownTextColor", "000000"));
				countdownDaysText = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_days);
				countdownDaysText.setTextColor(textColor);
				countdownDaysLabel = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_days_label);
				countdownDaysLabel.setTextColor(textColor);
				countdownHoursText = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_hours);
				countdownHoursText.setTextColor(textColor);
				countdownHoursLabel = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_hours_label);
				countdownHoursLabel.setTextColor(textColor);
				countdownMinutesText = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_mins);
				countdownMinutesText.setTextColor(textColor);
				countdownMinutesLabel = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_mins_label);
				countdownMinutesLabel.setTextColor(textColor);
				countdownSecondsText = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_secs);
				countdownSecondsText.setTextColor(textColor);
				countdownSecondsLabel = (TextView) countdownLayout
						.findViewById(IdRes.countdown_timer_text_secs_label);
				countdownSecondsLabel.setTextColor(textColor);

				ImageView ivc = (ImageView) countdownLayout
						.findViewById(IdRes.countdown_timer_image);
				String backFilec = String.format(getSkinPathPattern(),
						"back_countdown.png");
				// Same bounds-only sizing as the logo; a missing countdown background disables the
				// whole countdown rather than showing it without an image.
				BitmapFactory.Options optionsc = new BitmapFactory.Options();
				optionsc.inJustDecodeBounds = true;
				FileUtils.decodeBounds(backFilec, optionsc);
				ivc.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleForDensity(
								optionsc.outHeight, this)));
				ivc.setImageDrawable(new BitmapDrawable(getResources(),
						backFilec));
				countdownLayout.setVisibility(View.VISIBLE);

			} catch (FileNotFoundException e) {
				countdownEnabled = false;
				countdownLayout.setVisibility(View.GONE);
			}
		} else {
			countdownLayout.setVisibility(View.GONE);
		}

		/* DISPLAY PUSH NOTIFICATION MESSAGE */
		urbanAirshipKey = pm.getString("UrbanAirshipKey", null);
		urbanAirshipSecret = pm.getString("UrbanAirshipSecret", null);

		// Skipped for menu type 2, the mode whose setupSlidingMenu call finishes this activity
		// right away.
		if(pm.getInt("MenuType", 0) != 2)
		{
			if (!StringUtils.isEmpty(urbanAirshipKey) && !StringUtils.isEmpty(urbanAirshipSecret)) 
			{
				// PushStatus 0 shows the push opt-in dialog once and stores 1, so later launches
				// skip it; any value other than 0 shows nothing.
				int ppos = pm.getInt("PushStatus", 0);
				if (ppos < 1)
				{
					AppPreferences.PreferencesEditor pe = pm.edit();
					if (ppos == 0) 
					{
						PushMessagingDialogFragment mf = PushMessagingDialogFragment
								.newInstance(getSkinName());
						mf.show(
								 getSupportFragmentManager(), "dialog");
						pe.putInt("PushStatus", 1);
						pe.commit();
					}
				}
			}
		}


		/* SETTINGS */
		if (AppPreferences.isEnabled(WidgetOptions.SettingsEnabled)) {
			final Button settingsButtonView = (Button) findViewById(IdRes.main_settings);
			SettingsIconDrawable d = new SettingsIconDrawable(this,
					getSkinPathPattern());
			settingsButtonView.setBackgroundDrawable(d);
			settingsButtonView.setVisibility(View.VISIBLE);
		}

		/* WEATHER */
		if (AppPreferences.isEnabled(WidgetOptions.WeatherEnabled)) {
			weatherOverlayLayout = (LinearLayout) findViewById(IdRes.weather_overlay_layout);
			weatherOverlayLayout.setVisibility(View.VISIBLE);
		}

		/* FEATURED */
		if (AppPreferences.isEnabled(WidgetOptions.MenuFeatureEnabled)) {
			// Featured pages are rows from loader 0; the adapter starts with no cursor and gets
			// one in onCursorLoaded.
			String featuredFile = String.format(getSkinPathPattern(),
					"featured_frame.png");
			featuredAdapter = new EventFragmentAdapter(
					getSupportFragmentManager(), null);
			featuredPager = (ViewPager) findViewById(IdRes.main_features);
			featuredPager.setAdapter(featuredAdapter);
			CirclePageIndicator featuredIndicator = (CirclePageIndicator) findViewById(IdRes.main_features_indicator);
			featuredIndicator.setViewPager(featuredPager);
			// The pager is sized to the frame image's pixel size scaled for density and placed
			// below the countdown; if the frame file is missing the pager keeps its layout size
			// but is still shown.
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileUtils.decodeBounds(featuredFile, options);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						AppUtils.scaleForDensity(options.outWidth, this),
						AppUtils.scaleForDensity(options.outHeight, this));
				params.addRule(RelativeLayout.BELOW,
						IdRes.main_countdown_timer_layout);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				featuredPager.setLayoutParams(params);
				featuredPager
						.setBackgroundDrawable(new BitmapDrawable(res,
								featuredFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			featuredPager.setVisibility(View.VISIBLE);
			featuredIndicator.setVisibility(View.VISIBLE);

		}

		/* TICKER */
		if (AppPreferences.isEnabled(WidgetOptions.TickerEnabled)) {
			// The ticker stub is only inflated when a ticker URL is set, so tickerLayout and
			// tickerView stay null otherwise.
			if (!StringUtils.isEmpty(getPrefs().getString("TickerUrl", ""))) {
				ViewStub tickerStub = (ViewStub) findViewById(IdRes.main_ticker);
				tickerLayout = tickerStub.inflate();
				tickerLayout.setBackgroundDrawable(new BitmapDrawable(res,
						String.format(getSkinPathPattern(), "back_ticker.png")));

				// Default ticker text color is the eight-digit value "FF40FF00", parsed by
				// ColorUtils.
				tickerView = new NewsTicker(this, tickerLayout,
						ColorUtils.parseColor(pm.getString("TickerTextColor",
										"FF40FF00")));
				// An instance ID of -1 is treated throughout as no instance selected, so no ticker
				// rows are queried then.
				if (getCurrentInstanceId() != -1)
					loadTickerItems();
			}
		}

		/* INTRO */
		int id = res.getIdentifier("intro", "raw", getPackageName());
		if (id != 0) {
			AppPreferences.PreferencesEditor pmed = pm.edit();
			boolean showIntro = pm.getBoolean(
					"com.dradetia.showIntro", true);
			if (showIntro) {
				pmed.putBoolean("com.dradetia.showIntro",
						false);
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "RawMediaPlayerActivity"));
				startActivity(intent);
			}
			pmed.commit();
		}

		// Warns once per creation when storage is unavailable, since skins, weather icons and
		// downloads are file based.
		if (!FileUtils.isStorageAvailable(this)) {
			StorageWarningDialogFragment df = StorageWarningDialogFragment.newInstance();
			df.show(getSupportFragmentManager(), "dialog");
		}

		resumed = false;
		weatherIcon = (ImageView) findViewById(IdRes.weather_image);
		weatherCityLabel = (TextView) findViewById(IdRes.weather_city_label);
		weatherTempLabel = (TextView) findViewById(IdRes.weather_temperature_label);
		weatherSummaryLabel = (TextView) findViewById(IdRes.weather_summary_label);
		// The summary is set by bindWeather but never shown inline; only city and temperature are
		// visible here.
		weatherSummaryLabel.setVisibility(View.GONE);
	}

	/**
	 * Runs all network work on each resume; task order does not matter, except that loadAllFeeds
	 * must run after onPause cancelled the countdown and rotation.
	 */
	@Override
	public void onResume() {
		Boolean showAdOverGrid = AppPreferences.isEnabled("AdsEnabledFor", ScreenMode.Main);
		if (showAdOverGrid || AppPreferences.isEnabled("AdsEnabledFor", ScreenMode.ListPages)) {
			// The "%2$s" placeholder stays in the URL handed to AdsLoadTask together with the skin
			// name; e.g. with test mode off the string ends "Ads/ads-%2$s.xml".
			String adUrl = cloudDirectory + "Ads/ads-%2$s";
			if (testMode)
				adUrl += "-test";
			adUrl += ".xml";
			adsTask = new AdsLoadTask();
			adsTask.execute(new String[] { getSkinName(), adUrl });
		}
		// Interstitials only on the first resume after creation when enabled for the main screen;
		// every other resume asks for a bottom banner.
		if (showAdOverGrid) {
			if (!resumed && AppPreferences.isEnabled("InterstitialsEnabledFor", ScreenMode.Main)) {
				AdManager.requestAd(this, getPrefs(), this, AdType.ANY);
			} else AdManager.requestAd(this, getPrefs(), this, AdType.BANNER_BOTTOM);
		}
		resumed = true;
		// Acts on content from an earlier check, before this resume's UpdateCheckTask starts a new
		// one.
		checkAppUpdate();
		// Pattern with two placeholders, e.g. "Updates/%1$s-%2$s-test.xml" in test mode, passed
		// with the skin name.
		String urlKey = cloudDirectory + "Updates/%1$s-%2$s";
		if (testMode)
			urlKey += "-test";
		urlKey += ".xml";
		updateCheckTask = new UpdateCheckTask();
		updateCheckTask.execute(new String[] { getSkinName(), urlKey });

		feedRefreshTask = new FeedRefreshTask();
		feedRefreshTask.execute(new String[1]);


		// The ticker task depends on both conditions, but loadAllFeeds after the closing brace
		// runs on every resume.
		if (AppPreferences.isEnabled(WidgetOptions.TickerEnabled))
			if (!StringUtils.isEmpty(getPrefs().getString("TickerUrl", ""))) {
				tickerTask = new TickerFeedTask();
				tickerTask.execute(buildTickerFeeds());
			} loadAllFeeds();
		super.onResume();
	}

	/**
	 * Stops everything that would tick or animate while hidden; onResume's loadAllFeeds restarts
	 * the countdown and rotation.
	 */
	@Override
	public void onPause() {
		if(countdownTimer != null)
		{
			countdownTimer.cancel(); countdownTimer = null;
		}
		if (bannerAd != null) {
			bannerAd.hide(false);
			bannerAd = null;
		}
		// dismissAllowingStateLoss avoids an exception if the dismissal happens after state has
		// been saved.
		if (downloadDialog != null && downloadDialog.getDialog() != null) downloadDialog.dismissAllowingStateLoss();
		super.onPause();
		if (rotationHandler != null) rotationHandler.removeCallbacks(rotateFeaturedRunnable);
	}

	/**
	 * Cancels every task first so none finishes into a destroyed activity, then releases the view
	 * tree, and only then unbinds and stops the service.
	 */
	@Override
	protected void onDestroy() {

		if (updateCheckTask != null) updateCheckTask.cancel(true);
		if (adsTask != null) adsTask.cancel(true);
		if (feedRefreshTask != null) feedRefreshTask.cancel(true);
		if (tickerTask != null) tickerTask.cancel(true);
		if (weatherTask != null) weatherTask.cancel(true);

		if (getRootView() != null) AppUtils.releaseView(getRootView());
		setRootView(null);
		
		super.onDestroy();

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			Intent service = new Intent(getApplicationContext(),
					ComUpdateService.class);
			stopService(service);
		}

		SQLiteDatabase.releaseMemory();
	}

	/**
	 * A first Back press while backDismissId is set only clears it; held-key repeats (repeat count
	 * above 0) and all other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backDismissId != null) {
			backDismissId = null;
			handled = true;
		} else handled = super.onKeyDown(keyCode, event);		
		return handled;
	}

	/*
	 * CHECK FOR APP UPDATE
	 */
	private void checkAppUpdate() {
		try {
			if (pendingUpdateIndex != null) {
				if (updateStore.hasContent(pendingUpdateIndex)) {
					String content = updateStore.getContent(
							pendingUpdateIndex, false);
					if (!StringUtils.isEmpty(content)) {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						SyncOptionsHandler handler = new SyncOptionsHandler();
						xr.setContentHandler(handler);
						StringReader sr = new StringReader(content);
						xr.parse(new InputSource(sr));
						// Falls back to 1 if the package info lookup fails, which makes almost any
						// priority count as an update.
						int vCode = 1;
						try {
							PackageInfo info = getPackageManager()
									.getPackageInfo(getPackageName(), 0);
							vCode = info.versionCode;
						} catch (PackageManager.NameNotFoundException e) {}
						SyncOptions so = handler.getResult();
						// CheckAppUpdateCount cycles while outdated: stored 0 shows the update
						// dialog and stores 2, then 2→3, 3→4, 4→5, 5→0, so the dialog returns once
						// every five checks.
						if (vCode < so.getPriority()) {
							int count = getPrefs().getInt(
									"CheckAppUpdateCount", 0);
							AppPreferences.PreferencesEditor pmed = getPrefs().edit();
							if (count == 0) {
								count++;
								AppUpdateDialogFragment uf = AppUpdateDialogFragment
										.newInstance(so.getToken(), so.getDisplayName());
								uf.show(
										getSupportFragmentManager(), "dialog");
							} else if (getPrefs().getInt("AppMessageVersion", 0) < so.getRetries()) {
								pmed.putInt("AppMessageVersion",
										so.getRetries());
								MessageDialogFragment mf = MessageDialogFragment
										.newInstance(so.getDescription(), "OK");
								mf.show(
										getSupportFragmentManager(), "dialog");
							}
							pmed.putInt("CheckAppUpdateCount",
									count < 5 ? count += 1 : 0);
							pmed.commit();
						} else {
							AppPreferences.PreferencesEditor pmed = getPrefs().edit();
							int appMessageVersion = getPrefs()
									.getInt("AppMessageVersion", 0);
							if (appMessageVersion < so.getRetries()) {
								appMessageVersion = so.getRetries();
								pmed.putInt("AppMessageVersion",
										appMessageVersion);
								MessageDialogFragment mf = MessageDialogFragment
										.newInstance(so.getDescription(), "OK");
								mf.show(
										getSupportFragmentManager(), "dialog");
							}
							pmed.putInt("CheckAppUpdateCount", 0);
							pmed.commit();
						}
					}
					// Cleared only when content existed, so a parse failure in the catch below
					// keeps the index and the check retries on the next resume.
					pendingUpdateIndex = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the tap with both analytics libraries, using the position as the event value, then
	 * performs the action.
	 */
	@Override
	public void onRecordSaved(int pos, int category, long recordId, String title, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", title);
		com.flurry.android.FlurryAgent.logEvent("Menu Touch", params, false);
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Menu", "Touch", title, Long.valueOf(pos));
		handleMenuAction(pos, recordId, title, description);
	}

	/**
	 * Special menu types: -1 opens a submenu popup, 1 the instance picker, 100 a restart with the
	 * default skin, 110 a skin switch or download; every other type is passed to IntentLauncher.
	 */
	protected void handleMenuAction(int pos, long recordId, String title, String description) {
		Resources res = getResources();
		switch (pos) {
		case -1:
			Cursor submenuCursor = getContentResolver().query(
					Uri.parse(String.format(
							res.getString(StringRes.submenuitems_uri),
							getPackageName(), getCurrentInstanceId(), recordId)),
					res.getStringArray(ArrayRes.menuitems_projection), null,
					null, res.getString(StringRes.submenuitems_sort));
			// An empty submenu shows nothing; the cursor is closed in both cases.
			if(submenuCursor.moveToFirst())
			{
				// inflate the layout of the popup window
				LayoutInflater inflater = (LayoutInflater)
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(LayoutRes.empty_popup,
						(ViewGroup)findViewById(IdRes.layout_root));

				Resources resMenuPopup = getResources();

				// create layout for popup menu
				LinearLayout popupMenu = (LinearLayout)popupView.findViewById(IdRes.popup_layout_container);
				popupMenu.setBackgroundDrawable(new BitmapDrawable(
						resMenuPopup, String.format(getSkinPathPattern(), "back_submenu.png")));

				// set width, height and behaviour of the popup window
				DisplayMetrics metrics = res.getDisplayMetrics();
				float density = metrics.density;
				// Sizes are dp values converted with rounding; at density 2.0: left padding 20px,
				// row height 80px, bottom margin 2px, width screen minus 200px.
				int marginLeft = (int)(10.0f * density + 0.5f);
				boolean firstItem = true;
				int itemHeightV = (int)(40.0f * density + 0.5f);
				int margin = (int) (1.0f * density + 0.5f);
				int popupWidth = metrics.widthPixels - (int)(100.0f * density + 0.5f);
				// Height is 26dp plus one row height per item; at density 2.0 with three items: 52
				// + 3 × 80 = 292px.
				int popupHeight = (int)(26 * density + 0.5f) + submenuCursor.getCount()*itemHeightV;
				do
				{
					// Separators are added before every item except the first, so n items get n −
					// 1 white 2px lines.
					if(firstItem) firstItem = false;
					else
					{
						View liv = new View(this);
						liv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
						liv.setBackgroundColor(Color.WHITE);
						popupMenu.addView(liv);
					}
					TextView itemTxV = new TextView(this);
					itemTxV.setText(submenuCursor.getString(submenuCursor.getColumnIndex("Name")));
					itemTxV.setTextColor(Color.WHITE);
					itemTxV.setTypeface(Typeface.DEFAULT_BOLD);
					itemTxV.setGravity(Gravity.CENTER_VERTICAL);
					itemTxV.setPadding(marginLeft, 0, 0, 0);
					// Each row carries its menu type and Custom value in view tags for
					// MainMenuClickListener.
					itemTxV.setTag(IdRes.menu_type_tag_key, submenuCursor.getInt(submenuCursor.getColumnIndex("Type")));
					itemTxV.setTag(IdRes.menu_description_tag_key, submenuCursor.getString(submenuCursor.getColumnIndex("Custom")));
					itemTxV.setOnClickListener(new MainMenuClickListener(this));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeightV);
					params.bottomMargin = margin;
					popupMenu.addView(itemTxV, params);
				}
				while(submenuCursor.moveToNext());
				// set onClickListener for close button
				((ImageButton)popupView.findViewById(IdRes.popup_close)).setOnClickListener(popupCloseListener);
				// Only one submenu popup is kept; an open one is dismissed before its field is
				// replaced.
				if (menuPopup != null && menuPopup.isShowing()) {
			   		menuPopup.dismiss();
			   	}
				menuPopup = new PopupWindow(popupView, popupWidth, popupHeight, true);
				// A non-null background drawable is set on the popup alongside the focusable flag
				// passed to its constructor.
				menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
				menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
				menuPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);

			}
			submenuCursor.close();
			break;
		case 1:
			showDefaultInstancePicker();
			break;
		case 100:
			restartWithDefaultSkin();
			break;
		case 110:
			// The skin folder is skins/<description>; a missing folder, or one listing at most one
			// entry, is deleted and downloaded again, while anything larger counts as installed
			// and is switched to at once.
			File skinsHome = FileUtils.getDirectory(this, "skins", false, true), skinHome = new File(new StringBuilder(skinsHome.getPath()).append(File.separator).append(description).toString());
			boolean download = true;
			if (skinHome.exists()) {
				final File[] files = skinHome.listFiles();
				if (files != null && files.length <= 1) {
					for (int k = 0; k < files.length; k++) {
						files[k].delete();
					}
					skinHome.delete();
				} else {
					download = false;
					switchSkin(description);
				}
			}
			if (download) {
				StringBuilder remotePath = new StringBuilder();
				remotePath.append(getPrefs().getString("CloudDirectory", ""));
				// Remote name depends on density: e.g. description "blue" on a medium-density
				// screen gives CloudDirectory + "Skins/blue_android_mdpi.zip"; every other density
				// gets the xhdpi archive.
				remotePath.append("Skins/").append(description).append("_android_");
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) remotePath.append("mdpi.zip");
				else remotePath.append("xhdpi.zip");
				new SkinDownloadTask(description).execute(new String[] { remotePath.toString() });
			}
			break;
		default:
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), pos, recordId, title, description);
		}
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void onSkinLoaded() {}

	/**
	 * remaining holds days, hours, minutes and seconds as digit strings; each is parsed to choose
	 * the plural form, e.g. "1" selects the singular label, and all labels but seconds get a
	 * trailing comma.
	 */
	@Override
	public void onDownloaded(String[] remaining, long time) {
		Resources res = getResources();
		countdownDaysText.setText(remaining[0]);
		countdownDaysLabel.setText(res.getQuantityText(PluralsRes.countdownDays,
				Integer.parseInt(remaining[0])) + ",");
		countdownHoursText.setText(remaining[1]);
		countdownHoursLabel.setText(res.getQuantityText(PluralsRes.countdownHours,
				Integer.parseInt(remaining[1])) + ",");
		countdownMinutesText.setText(remaining[2]);
		countdownMinutesLabel.setText(res.getQuantityText(
				PluralsRes.countdownMinutes, Integer.parseInt(remaining[2]))
				+ ",");
		countdownSecondsText.setText(remaining[3]);
		countdownSecondsLabel.setText(res.getQuantityText(
				PluralsRes.countdownSeconds, Integer.parseInt(remaining[3])));
	}

	/**
	 * A countdown failure hides the widget without stopping or clearing the timer field.
	 */
	@Override
	public void onFailed() {
		hideCountdown();
	}

	public CountdownTicker createCountdownTimer(long startTime) {
		return CountdownTicker.create(this, startTime, this);
	}

	/**
	 * INVISIBLE keeps the countdown's space, so the featured pager placed below it does not move
	 * up.
	 */
	protected void hideCountdown() {
		countdownLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Keeps the ad in bannerAd for onPause to hide; bottom banners go into the banner container,
	 * interstitials over the root layout, and any other type is not shown.
	 */
	@Override
	public void onAdReady(Context context, AdView ad) {
		if (ad != null) {
			bannerAd = ad;
			ViewGroup container = null;
			switch(ad.getType()) {
			case BANNER_BOTTOM:
				container = (ViewGroup)findViewById(IdRes.main_banner_ad_container);
				break;
			case INTERSTITIAL:
				container = (ViewGroup)findViewById(IdRes.main_root_layout);
				break;
			default:
				break;
			}
			if (container != null) ad.show(context, container, true, new MainAnimationListener(this, ad));
		}
	}

	/**
	 * Starts the settings activity by class name built from the activity pattern, passing the
	 * title, an empty skin extra and whether web sync is enabled.
	 */
	public void openSettings(View v) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "SettingsActivity"));
		intent.putExtra("com.dradetia.pagetitle", "Settings");
		intent.putExtra("com.dradetia.core.skin", "");
		intent.putExtra("com.dradetia.enable_websync", AppPreferences.isEnabled(WidgetOptions.SyncEnabled));
		startActivity(intent);
	}

	/**
	 * Always a single ticker feed; in test mode every ".xml" in the URL becomes "-test.xml", e.g.
	 * "ticker.xml" becomes "ticker-test.xml".
	 */
	private Feed[] buildTickerFeeds() {
		Feed[] feeds = null;
		String url = getPrefs().getString("TickerUrl", "");
		if (testMode) url = url.replace(".xml", "-test.xml");
		feeds = new Feed[1];
		feeds[0] = new Feed(25261, "Ticker Feed", url, 2001, false, "");
		return feeds;
	}

	/**
	 * Reads ticker rows for the current instance, storing each Title as the story author and Link
	 * as its category, and queues them if the ticker is idle or restarts it if already running.
	 */
	public void loadTickerItems() {
		Vector<Story> stories = new Vector<Story>();
		Resources res = getResources();
		Cursor tickerCursor = getContentResolver().query(
				Uri.parse(String.format(res.getString(StringRes.ticker_uri),
						getPackageName(), getCurrentInstanceId())),
				res.getStringArray(ArrayRes.ticker_projection), null, null,
				null);
		if (tickerCursor.moveToFirst()) {
			do {
				Story s = new Story();
				s.setAuthor(tickerCursor.getString(tickerCursor
						.getColumnIndex("Title")));
				s.setCategory(tickerCursor.getString(tickerCursor
						.getColumnIndex("Link")));
				stories.add(s);
			} while (tickerCursor.moveToNext());
		}
		tickerCursor.close();
		if (!tickerView.isActive())
			tickerView.queueStories(stories);
		else
			tickerView.startStories(stories);
	}

	/**
	 * Does nothing without a selected instance; otherwise rebuilds weatherList from every row and
	 * shows the first row as the current forecast.
	 */
	public void bindWeather(Cursor cursor) {
		if (getCurrentInstanceId() != -1) {
			// One color for city, temperature and summary, defaulting to opaque white "FFFFFFFF".
			int s = ColorUtils.parseColor(getPrefs().getString(
					"WeatherSummaryTextColor", "FFFFFFFF"));
			weatherCityLabel.setTextColor(s);
			weatherTempLabel.setTextColor(s);
			weatherSummaryLabel.setTextColor(s);
			weatherList = new Vector<WeatherParser.WeatherForecast>();
			if (cursor.moveToFirst()) {
				WeatherParser wp = new WeatherParser();
				do {
					WeatherParser.WeatherForecast temp = wp.new WeatherForecast(Integer
							.toString(cursor.getInt(cursor
									.getColumnIndex("ID"))), Integer
							.toString(cursor.getInt(cursor
									.getColumnIndex("InstanceID"))),
							Integer.toString(cursor.getInt(cursor
									.getColumnIndex("Day"))), cursor
									.getString(cursor
											.getColumnIndex("Location")),
							cursor.getString(cursor
									.getColumnIndex("ImageURL")), cursor
									.getString(cursor
											.getColumnIndex("Icon")),
							cursor.getString(cursor
									.getColumnIndex("SkyIcon")), cursor
									.getString(cursor
											.getColumnIndex("TempHigh")),
							cursor.getString(cursor
									.getColumnIndex("TempLow")), cursor
									.getString(cursor
											.getColumnIndex("Precipitation")),
							cursor.getString(cursor
									.getColumnIndex("HeatIndex")), cursor
									.getString(cursor
											.getColumnIndex("WindChill")),
							cursor.getString(cursor
									.getColumnIndex("Summary")), cursor
									.getString(cursor
											.getColumnIndex("Detail")),
							Integer.toString(cursor.getInt(cursor
									.getColumnIndex("Active"))));
					weatherList.addElement(temp);
				} while (cursor.moveToNext());
				WeatherParser.WeatherForecast forecast = weatherList.get(0);
				String weatherHome = FileUtils.getRootDirectory(this, true).getPath();
				// Icon image comes from <root>/weather/<icon>.png; BitmapFactory.decodeFile
				// returns null for a missing file, which clears the image.
				Bitmap wi = BitmapFactory.decodeFile(String.format(
						"%1$s/weather/%2$s.png", weatherHome,
						forecast.getIcon()));
				weatherIcon.setImageBitmap(wi);
				weatherCityLabel.setText(forecast.getLocation());
				String temp1 = forecast.getTempHigh();
				String temp2 = forecast.getTempLow();
				// Shown as high and low joined by a slash, e.g. "75" and "60" give "75/60".
				String tempStr = temp1 + "/" + temp2;
				weatherTempLabel.setText(tempStr);
				weatherSummaryLabel.setText(forecast.getSummary());
			}
		}
	}

	/**
	 * Loader ID 1 matches the weather branch of onCreateLoader and onCursorLoaded; initLoader
	 * reuses a loader that already exists with that ID.
	 */
	public void startWeatherLoader() {
		getSupportLoaderManager().initLoader(1, null, this);
	}

	/**
	 * Downloads a skin archive with a blocking progress dialog and switches to the skin if the
	 * download reports success.
	 */
	class SkinDownloadTask extends AsyncTaskBase {
		private String skinName;
		
		public SkinDownloadTask(String skinName) {
			this.skinName = skinName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			downloadDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			downloadDialog.show(getSupportFragmentManager(), "dialog");
			downloadDialog.setCancelable(false);
		}

		protected void updateProgress(Integer... progress) {
			if (downloadDialog != null) {
				ProgressDialog dialog = (ProgressDialog)downloadDialog.getDialog();
				if (dialog != null) {
					// A progress value of -1 marks the copy phase, shown as an indeterminate bar
					// with a new message; other values are the download progress.
					if (progress[0] == -1) {
						dialog.setMessage("Copying files...");
						dialog.setIndeterminate(true);
					} else dialog.setProgress(progress[0]);
				}
			}
		}

		/**
		 * Acts only while the dialog is still showing, so after onPause dismissed it a success
		 * does not switch skins and a failure shows no message.
		 */
		protected void onDownloadFinished(Boolean result) {
			try {
				if (downloadDialog != null && downloadDialog.getDialog() != null) {
					downloadDialog.dismiss();
					if (result) switchSkin(skinName);
					else {
						MessageDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK").show(getSupportFragmentManager(), "dialog");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			onDownloadFinished((Boolean)result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((Integer[])values);
		}

	}

	/**
	 * After the ticker feed loads, re-reads ticker rows from the provider unless no instance is
	 * selected; the result value is unused.
	 */
	protected class TickerFeedTask extends FeedLoadTask {
		protected void refreshTickerOnDone(Boolean maintenance) {
			if (getCurrentInstanceId() != -1) loadTickerItems();
		}

		@Override
		protected void onPostExecute(Object result) {
			refreshTickerOnDone((Boolean)result);
		}
	}

	/**
	 * After the weather feed loads, starts or reuses the weather cursor loader, which fills the
	 * widget through bindWeather.
	 */
	protected class WeatherFeedTask extends WeatherLoadTask {
		protected void loadWeatherOnDone(Boolean maintenance) {
			startWeatherLoader();
		}

		@Override
		protected void onPostExecute(Object result) {
			loadWeatherOnDone((Boolean)result);
		}
	}

	/**
	 * Style 0 gives the list menu and every other value the grid; setupSlidingMenu only calls this
	 * for 0 and 1.
	 */
	protected Fragment createMenuFragment(int menuStyle) {
		Fragment menuFragment = null;
		if (menuStyle == 0) {
			menuFragment = new MenuListFragment();
		} else {
			menuFragment = new MenuGridFragment();
		}
		return menuFragment;
	}

	/**
	 * Hands the full forecast list to the popup with the selected instance's time zone, falling
	 * back to the device's default zone ID.
	 */
	public void showWeather(View view) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		WeatherPopupDialog weatherDialogFragment = new WeatherPopupDialog(
				getBaseContext(), weatherList, getSkinName(),
				getPrefs().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
		weatherDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
		weatherDialogFragment.show(fragmentManager, "weather_fragment");
	}

	/**
	 * Stops auto-rotation first, then reuses the row holder: count as the menu type, timestamp as
	 * record ID and label as description; the title is null.
	 */
	public void featureSelected(View v) {
		if (rotationHandler != null) rotationHandler.removeCallbacks(rotateFeaturedRunnable);
		RowHolder row = (RowHolder)v.getTag();
		handleMenuAction(row.count, row.timestamp, null, row.label);
	}


	/**
	 * Listener objects hold this activity and are created once per instance.
	 */
	View.OnClickListener popupCloseListener = new MainDismissClickListener(this);

	final Runnable closeMenuRunnable = new MainRefreshRunnable(this);

	Runnable rotateFeaturedRunnable = new MainAutoScrollRunnable(this);

	/**
	 * Cancels every task this activity started before storing the new skin and handing over to
	 * SubMainActivity.
	 */
	private void switchSkin(String skinName) {
		if (updateCheckTask != null) updateCheckTask.cancel(true);
		if (adsTask != null) adsTask.cancel(true);
		if (tickerTask != null) tickerTask.cancel(true);
		if (weatherTask != null) weatherTask.cancel(true);
		if (feedRefreshTask != null) feedRefreshTask.cancel(true);
		// Selected_Skin is stored in the app-wide prefs, and the skin's own settings are
		// swapped in through setPrefs. SubMainActivity then starts and this activity finishes.
		AppPreferences.PreferencesEditor pmed = AppPreferences.getDefault(this).edit();
		pmed.putString("Selected_Skin", skinName);
		pmed.commit();
		setPrefs(AppPreferences.getInstance(this, skinName));
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "SubMainActivity"));
		startActivity(intent);
		finish();
	}

	/**
	 * ID 0 queries featured rows and ID 1 weather rows for the current instance; any other ID
	 * returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int itemId, Bundle data) {
		Loader<Cursor> cursorLoader = null;
		Resources res = getResources();
		if (itemId == 0) {
			cursorLoader = new CursorLoader(
					this,
					Uri.parse(String.format(
							res.getString(StringRes.featured_uri),
							getPackageName(), getCurrentInstanceId())),
							res.getStringArray(ArrayRes.featured_projection),
							null, null, res.getString(StringRes.featured_sort));
		} else if (itemId == 1) {
			cursorLoader = new CursorLoader(
					this,
					Uri.parse(String.format(
							res.getString(StringRes.weather_uri),
							getPackageName(), getCurrentInstanceId())),
							res.getStringArray(ArrayRes.weather_projection), null,
							null, res.getString(StringRes.weather_sort));
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onCursorLoaded(loader, cursor);	
	}

	/**
	 * Featured data resets to page 0 and schedules auto-rotation after 5 seconds on a new handler;
	 * weather data is bound to the widget.
	 */
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case 0:
			if (featuredAdapter != null && data != null) {
				featuredCount = data.getCount();
				featuredPosition = 0;
				featuredAdapter.setCursor(data, featuredPosition);
				featuredAdapter.notifyDataSetChanged();
				featuredPager.setCurrentItem(featuredPosition);
				rotationHandler = new Handler();
				// Removes the runnable from the new handler, so only one rotation stays queued for
				// it.
				rotationHandler.removeCallbacks(rotateFeaturedRunnable);
				rotationHandler.postDelayed(rotateFeaturedRunnable,
						5000L);
			}
			break;
		case 1:
			bindWeather(data);
			break;
		}
	}

	/**
	 * Drops the featured cursor so the adapter stops using it after the loader releases it;
	 * weather views keep their last values.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (featuredAdapter != null) {
			featuredAdapter.setCursor(null, 0);
		}
	}

	/**
	 * Both public entry points open the picker without a cancel listener.
	 */
	public void openInstancePicker(View v) {
		showInstancePicker(false);
	}

	public void showDefaultInstancePicker() {
		showInstancePicker(false);
	}

	/**
	 * The pick listener always runs; reloadFeeds also adds a cancel listener, so cancelling the
	 * dialog is handled as well.
	 */
	public void showInstancePicker(boolean reloadFeeds) {
		InstancePickerDialog installFragment = new InstancePickerDialog(
				getPrefs());
		installFragment.setCancelable(true);
		installFragment
				.addPickListener(new MainSplashCallback(this));
		if (reloadFeeds) {
			installFragment
					.addCancelListener(new MainCancelListener(this));
		}
		installFragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * MenuType defaults to 1 here; types 0 and 1 embed a menu fragment, any other type opens the
	 * first sliding-menu item's screen (if there is one) and finishes this activity.
	 */
	final void setupSlidingMenu() {
		int menuStyle = getPrefs().getInt("MenuType", 1);
		if (menuStyle == 1 || menuStyle == 0) {
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			Fragment menuFragment = createMenuFragment(menuStyle);
			trans.replace(IdRes.main_fragment_container,
					menuFragment);
			trans.commit();
		} else {
			Resources res = getResources();
			Cursor cursor = getContentResolver().query(
					Uri.parse(String.format(
							res.getString(StringRes.sliding_menuitems_uri),
							getPackageName(), getCurrentInstanceId())),
							res.getStringArray(ArrayRes.menuitems_projection),
							null, null,
							res.getString(StringRes.sliding_menuitems_sort));
			if (cursor.moveToFirst()) {
				IntentLauncher.openScreen(
						this,
						getPrefs(),
						getSupportFragmentManager(),
						cursor.getInt(cursor.getColumnIndex("Type")),
						cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("Name")),
						cursor.getString(cursor.getColumnIndex("Custom")));
			}
			finish();
			cursor.close();
		}

	}

	/**
	 * Restarts resume-time content: featured loader, countdown only while time remains (otherwise
	 * hidden), the weather feed task, and featured rotation if a handler exists.
	 */
	final void loadAllFeeds() {
		if (AppPreferences.isEnabled(WidgetOptions.MenuFeatureEnabled))
			getSupportLoaderManager().initLoader(0, null, this);
		if (countdownEnabled)
			if (CountdownTicker.getRemaining(countdownDate) > 0) {
				countdownTimer = createCountdownTimer(countdownDate);
				countdownTimer.start();
			}
			else hideCountdown();		
		String weatherFileName = cloudDirectory+"Feeds/weather.xml";
		weatherTask = new WeatherFeedTask();
		weatherTask.execute(new String[] { weatherFileName });
		if (rotationHandler != null) {
			rotationHandler.postDelayed(rotateFeaturedRunnable,
					5000L);
		}
	}

	/**
	 * Reads the selected instance from the current skin preferences; -1 means none is selected.
	 */
	protected long getCurrentInstanceId() {
		return Instance.getSelectedInstanceId(getPrefs());
	}
	
	/**
	 * Sends pending analytics, frees views and cancels tasks, then selects the application's
	 * default skin, restarts analytics with that skin's key if it has one, and relaunches this
	 * screen.
	 */
	protected void restartWithDefaultSkin() {
		com.google.analytics.tracking.android.EasyTracker.getInstance().dispatch();
		if (getRootView() != null) AppUtils.releaseView(getRootView());
		setRootView(null);
		if (updateCheckTask != null) updateCheckTask.cancel(true);
		if (adsTask != null) adsTask.cancel(true);
		if (feedRefreshTask != null) feedRefreshTask.cancel(true);
		if (tickerTask != null) tickerTask.cancel(true);
		if (weatherTask != null) weatherTask.cancel(true);	
		SharedPreferences.Editor pmed = AppPreferences.getDefault(this).edit();
		pmed.putString("Selected_Skin", EventApplication.getSkinName());
		pmed.commit();
		setPrefs(AppPreferences.getInstance(this, EventApplication.getSkinName()));
		String key = getPrefs().getString("GoogleAnalyticsAPIKey", null);
		if (!StringUtils.isEmpty(key))
			com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this, key, Instance.getSelectedInstanceId(getPrefs()));	
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "MainActivity"));
		startActivity(intent);
		finish();
	}
	
	/**
	 * Empty hook called in onCreate after the content view is set and before the menu is set up.
	 */
	protected void setupViews() {
		
	}
}
