/*
 * Base preference activity that reports its start and stop to EasyTracker analytics, passing the
 * GoogleAnalyticsAPIKey preference and the selected instance id. Both values come from the
 * preferences held in a field, so subclasses must call setPrefs before onStart runs.
 */
package com.dradetia.core.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.dradetia.core.models.Instance;
import com.dradetia.core.helpers.AppPreferences;

public class TrackedPreferenceActivity extends SherlockPreferenceActivity {

    private AppPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this,
                prefs.getString("GoogleAnalyticsAPIKey", null),
                Instance.getSelectedInstanceId(prefs));
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this, prefs.getString("GoogleAnalyticsAPIKey", null));
    }

    protected void setPrefs(AppPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Protected here, so only subclasses and classes in this package can read the stored
     * preferences.
     */
    protected AppPreferences getPrefs() {
        return prefs;
    }

}
