package com.dradetia.core.activities;

import android.preference.Preference;
import android.widget.Toast;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.database.DatabaseHelper;

import java.io.IOException;

class ExportDatabaseListener implements Preference.OnPreferenceClickListener {

    final SecretPreferencesActivity activity;

    ExportDatabaseListener(SecretPreferencesActivity activityArg) {
        activity = activityArg;
    }

    /**
     * Copies the database to the SD card and returns true to mark the click handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        DatabaseHelper helper = new DatabaseHelper(activity, AppPreferences.getDatabaseName(activity));
        try {
            helper.exportToSdCard();
        } catch (IOException ex) {
            // A failed export throws an Error, so close() and the success toast are skipped.
            throw new Error("Unable to create file");
        }
        helper.close();
        Toast.makeText(activity, "Database successfully copied", Toast.LENGTH_SHORT)
                .show();
        return true;
    }

}
