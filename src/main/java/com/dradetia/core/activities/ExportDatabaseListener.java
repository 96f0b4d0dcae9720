/*
 * Preference click handler that copies the app database to external storage and reports the result
 * in a short toast. It opens a helper on the database named in the app preferences, closes it on
 * both the success and failure paths, and always returns true so the click counts as handled.
 */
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

    public boolean onPreferenceClick(Preference preference) {
        // A new helper is opened on each click, so every export works on its own connection.
        DatabaseHelper helper = new DatabaseHelper(activity, AppPreferences.getDatabaseName(activity));
        try {
            helper.exportToSdCard();
        } catch (IOException ex) {
            // A failed export closes the helper and shows a message instead of the success toast.
            helper.close();
            Toast.makeText(activity, "Unable to create file", Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        helper.close();
        Toast.makeText(activity, "Database successfully copied", Toast.LENGTH_SHORT)
                .show();
        return true;
    }

}
