package com.dradetia.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base application of a guide app. It keeps the application object for static callers (helpers,
 * the content provider, DynamoDB records) and starts what the app needs once per process.
 */
public class EventApplication extends Application {

	/**
	 * The skin bundled with the app. The name is also the tag of its database: the raw resource
	 * "dbguide" is copied to "guide.sqlite". Its skin archives are the raw resources
	 * "skin_guide_android_mdpi" and "skin_guide_android_xhdpi".
	 */
	private static final String SKIN_NAME = "guide";

	private static EventApplication instance;

	/**
	 * Numeric id of the event this app belongs to, as text; set by initAnalytics.
	 */
	private static String clientEventId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// One loader configuration for the whole process; the feed story screens and
		// helpers.ImageLoader load their images through ImageLoader.getInstance() and expect it to be
		// initialised.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Crash reports are sent only from release builds: true when the package is installed and not
	 * debuggable. Called before onCreate, so it must not rely on the static instance.
	 */
	public boolean shouldReportCrashes(String packageName) {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Records the id the app reports under. It is the client event id stored with every cloud user
	 * data record (favourites, likes, votes, ratings); the analytics sessions themselves are started
	 * per screen with the keys of the current skin.
	 */
	protected void initAnalytics(String key) {
		clientEventId = key;
	}

	/**
	 * The application context, for callers that have none of their own. Null before onCreate.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * The client event id given to initAnalytics; callers parse it as an int.
	 */
	public static String getClientEventId() {
		return clientEventId;
	}

	/**
	 * Key of this app among the apps that share the cloud user data table: its package name. It is
	 * the first part of every record's hash key.
	 */
	public static String getAppKey() {
		return instance.getPackageName();
	}

	/**
	 * Name of the bundled skin, which is also the skin to fall back to when none is selected.
	 */
	public static String getSkinName() {
		return SKIN_NAME;
	}
}
