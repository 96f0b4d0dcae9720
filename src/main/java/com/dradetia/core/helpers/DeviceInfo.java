package com.dradetia.core.helpers;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

	/**
	 * The device's ANDROID_ID, or "" when the system has none (callers then use their own
	 * placeholder). It stays the same across reinstalls of the app.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * The user id stored with cloud UserData. Cloud data is kept per device, so this is the
	 * device id; it is part of the UserData hash key, so it must not change between runs.
	 */
	public static String getUserId(Context context) {
		return getDeviceId(context);
	}
}
