/*
 * Stand-in for Urban Airship's UAirship (com.urbanairship), which no package registry serves. It
 * keeps what takeOff is given and never contacts the service. Only the members the project calls
 * and the two that the push stand-in reads are here.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class UAirship {

	static final String TAG = "UrbanAirship";

	private static final UAirship SHARED = new UAirship();

	private Context applicationContext;
	private AirshipConfigOptions options;
	private boolean flying;

	private UAirship() {
	}

	/** Never null; whether takeOff has run is told by isFlying. */
	public static UAirship shared() {
		return SHARED;
	}

	/** Starts the library once; later calls are logged and ignored. */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		if (SHARED.flying) {
			Log.w(TAG, "takeOff called again; ignored");
			return;
		}
		SHARED.applicationContext = application.getApplicationContext();
		SHARED.options = options;
		SHARED.flying = true;
		Log.d(TAG, "takeOff transport=" + options.transport + " inProduction=" + options.inProduction
				+ " pushServiceEnabled=" + options.pushServiceEnabled);
	}

	public boolean isFlying() {
		return flying;
	}

	/** Null before takeOff. */
	public Context getApplicationContext() {
		return applicationContext;
	}

	/** Null before takeOff. */
	public AirshipConfigOptions getAirshipConfigOptions() {
		return options;
	}
}
