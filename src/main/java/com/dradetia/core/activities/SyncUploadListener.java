/*
 * Starts a vote fetch when the sync dialog is confirmed; other DialogCallback events do nothing.
 * On confirm it shows a cancelable "Uploading..." progress dialog. It builds the same user sync
 * URI as SyncDownloadListener and runs VotesFetchTask with that URI and the selected instance id.
 */
package com.dradetia.core.activities;

import android.app.ProgressDialog;
import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;

class SyncUploadListener  implements DialogCallback {
	final SyncActivity activity;

	SyncUploadListener(SyncActivity activity) {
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
		activity.progressDialog = ProgressDialog.show(activity, "", "Uploading...", true, true);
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
		uri.append(activity.getPrefs().getString("web_sync_id", null));
		uri.append(".xml?key=").append(activity.getPrefs().getString("DoStuffAPIKey", ""));
		// The second parameter is the Selected_InstanceID preference as text, which is "-1" when
		// none is stored.
		final String params[] = new String[] { uri.toString(), 
				Long.toString(activity.getPrefs().getLong("Selected_InstanceID", -1L))
		};
		activity.new VotesFetchTask().execute(params);
	}
}
