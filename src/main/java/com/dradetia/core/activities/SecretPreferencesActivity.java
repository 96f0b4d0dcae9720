/*
 * Shows a preferences screen built from secret_preferences. It attaches click handlers for
 * exporting and resetting the database, and sets summaries to the package version name and code,
 * the stored app and database versions, and the device ID.
 */
package com.dradetia.core.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.DeviceInfo;

public class SecretPreferencesActivity extends TrackedPreferenceActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		// Set before super.onCreate; the getPrefs calls below read this instance.
		this.setPrefs(AppPreferences.getInstance(this
				.getApplicationContext()));

		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(com.dradetia.core.AppResources.XmlRes.secret_preferences);
		
		// The keys must match the XML, because findPreference returns null for an unknown key and
		// the next call would then throw.
		Preference copyDBPref = findPreference("copy_db");
		copyDBPref.setOnPreferenceClickListener(new ExportDatabaseListener(this));
		Preference resetDBPref = findPreference("reset_db");
		resetDBPref.setOnPreferenceClickListener(new PrefResetClickListener(this));
		
		Preference versionPref = findPreference("version");
		Preference versionCodePref = findPreference("version_code");
		
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		// Both lookups share one try block, so if the first fails the version code summary is left
		// unset too.
		try {
			versionPref.setSummary(packageManager.getPackageInfo(packageName, 0).versionName);
			versionCodePref.setSummary(String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Preference internalVersionPref = findPreference("internal_version");
		internalVersionPref.setSummary(String.format("", getPrefs().getString("AppVersion", ""), getPrefs().getString("DBVersion", "")));
		
		Preference useridPref = findPreference("userid");
		// Shows the same device ID that the scavenger payload and upload send.
		useridPref.setSummary(DeviceInfo.getDeviceId(this));
	}

}
