/*
 * Starts a favorites download when the sync dialog is confirmed; all other DialogCallback events
 * are ignored. On confirm it shows a cancelable "Downloading..." progress dialog kept in the
 * activity. It then builds the user's sync URI from preferences and runs FavoritesUpdateTask with
 * it.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;

class SyncDownloadListener  implements DialogCallback {
	final SyncActivity activity;

	SyncDownloadListener(SyncActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(int position) {
	}
	
	@Override
	public void onSelectedIndex(int index) {
		
	}

	@Override
	public void onEventSaved(long entityId, long entityType, long eventOffset,
			String keyName, String keyType, String keyValue, boolean increment) {
	}
	
	@Override
	public void onToggle(boolean on) {
	}
	
	@Override
	public void onRatingChanged(long index, long entityId, boolean key) {
		
	}

	@Override
	public void onDialogNegativeSelected(View v) {
	}

	@Override
	public void onDialogPositiveSelected(View v) {
	}

	@Override
	public void onDismiss() {
	}
	
	@Override
	public void onConfirm() {
		activity.progressDialog = ProgressDialog.show(activity, "", "Downloading...", true, true);
		StringBuilder uri = new StringBuilder();
		uri.append(activity.getPrefs().getString("WebSyncURL", "https://api.sync-service.example/"));
		// The path segment depends on web_sync_use_fb: facebook_users/ when true, users/
		// otherwise.
		if(activity.getPrefs().getBoolean("web_sync_use_fb", false)) {
			uri.append("facebook_users/");
		}
		else {
			uri.append("users/");
		}
		// Example: sync id 42 without Facebook gives the base URL followed by users/42.xml?key=
		// and then the DoStuffAPIKey value.
		uri.append(activity.getPrefs().getString("web_sync_id", null));
		uri.append(".xml?key=").append(activity.getPrefs().getString("DoStuffAPIKey", ""));
		activity.new FavoritesUpdateTask().execute(uri.toString());
	}
}
