/*
 * Stand-in for Urban Airship's PushPreferences (com.urbanairship.push), which no package registry
 * serves. The settings are kept for real in the app's SharedPreferences, so they outlive the
 * process as the service's own would. Only the members the project calls, and the ones the push
 * stand-in uses, are here.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushPreferences {

	private static final String FILE_NAME = "com.urbanairship.push";
	private static final String PUSH_ENABLED = "push_enabled";
	private static final String SOUND_ENABLED = "sound_enabled";
	private static final String VIBRATE_ENABLED = "vibrate_enabled";
	private static final String QUIET_TIME_ENABLED = "quiet_time_enabled";
	private static final String QUIET_TIME_START = "quiet_time_start";
	private static final String QUIET_TIME_END = "quiet_time_end";
	private static final String TAGS = "tags";
	private static final String PUSH_ID = "push_id";

	private final SharedPreferences prefs;

	PushPreferences(Context context) {
		prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Off until PushManager.enablePush. */
	public boolean isPushEnabled() {
		return prefs.getBoolean(PUSH_ENABLED, false);
	}

	/** Set through PushManager.enablePush and disablePush. */
	void setPushEnabled(boolean enabled) {
		prefs.edit().putBoolean(PUSH_ENABLED, enabled).commit();
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean(SOUND_ENABLED, false);
	}

	public void setSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean(SOUND_ENABLED, enabled).commit();
	}

	public boolean isVibrateEnabled() {
		return prefs.getBoolean(VIBRATE_ENABLED, false);
	}

	public void setVibrateEnabled(boolean enabled) {
		prefs.edit().putBoolean(VIBRATE_ENABLED, enabled).commit();
	}

	public boolean isQuietTimeEnabled() {
		return prefs.getBoolean(QUIET_TIME_ENABLED, false);
	}

	public void setQuietTimeEnabled(boolean enabled) {
		prefs.edit().putBoolean(QUIET_TIME_ENABLED, enabled).commit();
	}

	/** {start, end}, or null while no interval has been set. Only hour and minute matter. */
	public Date[] getQuietTimeInterval() {
		if (!prefs.contains(QUIET_TIME_START) || !prefs.contains(QUIET_TIME_END)) {
			return null;
		}
		return new Date[] { new Date(prefs.getLong(QUIET_TIME_START, 0)),
				new Date(prefs.getLong(QUIET_TIME_END, 0)) };
	}

	public void setQuietTimeInterval(Date start, Date end) {
		prefs.edit().putLong(QUIET_TIME_START, start.getTime()).putLong(QUIET_TIME_END, end.getTime())
				.commit();
	}

	/** Replaces the stored tags with a copy of these. */
	public void setTags(Set<String> tags) {
		prefs.edit().putStringSet(TAGS, new HashSet<String>(tags)).commit();
	}

	/** The id this device is registered under; null until push has first been enabled. */
	public String getPushId() {
		return prefs.getString(PUSH_ID, null);
	}

	/** Gives the device a push id the first time push is enabled, as registration would. */
	void assignPushIdIfMissing() {
		if (getPushId() == null) {
			prefs.edit().putString(PUSH_ID, UUID.randomUUID().toString()).commit();
		}
	}

	/** Always null: this stand-in makes no GCM registration, so GCM never hands out an id. */
	public String getGcmId() {
		return null;
	}
}
