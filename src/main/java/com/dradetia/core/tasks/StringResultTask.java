package com.dradetia.core.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.network.HttpRequester;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the votes payload that replaces the schedule of a web-sync account with the favourite
 * events of one instance on this device. The parameters are the account's URL (as for
 * ListResultTask) and the instance id. The account's current votes for events of other instances
 * are kept; those of this instance are replaced by the device's favourites. The result is the
 * payload:
 *
 * <pre>
 * &lt;votes&gt;&lt;vote&gt;&lt;event-id&gt;12&lt;/event-id&gt;&lt;/vote&gt;...&lt;/votes&gt;
 * </pre>
 *
 * When the account cannot be read, the payload holds the favourites alone. The result is null
 * only when the favourites themselves cannot be read.
 */
public class StringResultTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "StringResultTask";

	/** Event ids of the instance's events that are favourites. */
	private static final String FAVORITES_SQL = "SELECT UserData.ParentID FROM UserData"
			+ " JOIN Events ON Events._id = UserData.ParentID JOIN Locations ON Locations._id = Events.LocationID"
			+ " WHERE UserData.ParentType = 2 AND UserData.Favorite = 1 AND Locations.InstanceID = ?";

	/** Event ids of all the instance's events. */
	private static final String EVENTS_SQL = "SELECT Events._id FROM Events"
			+ " JOIN Locations ON Locations._id = Events.LocationID WHERE Locations.InstanceID = ?";

	@Override
	protected String doInBackground(String... params) {
		try {
			Context context = EventApplication.getContext();
			String instanceId = params[1];
			List<String> favorites = queryIds(context, FAVORITES_SQL, instanceId);
			Set<String> instanceEvents = new LinkedHashSet<String>(queryIds(context, EVENTS_SQL, instanceId));

			Set<String> votes = new LinkedHashSet<String>();
			try {
				Bundle account = new HttpRequester().request(params[0], null, null, null);
				if (account.getInt(HttpRequester.STATUS_CODE) == 200) {
					for (String id : ListResultTask.readEventIds(account.getString(HttpRequester.RESPONSE))) {
						if (!instanceEvents.contains(id)) {
							votes.add(id);
						}
					}
				}
			} catch (Exception accountError) {
				Log.w(TAG, "Account votes not read", accountError);
			}
			votes.addAll(favorites);

			StringBuilder payload = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<votes>\n");
			for (String id : votes) {
				payload.append("  <vote><event-id>").append(id).append("</event-id></vote>\n");
			}
			return payload.append("</votes>\n").toString();
		} catch (Exception e) {
			Log.w(TAG, "Votes payload not built", e);
			return null;
		}
	}

	private static List<String> queryIds(Context context, String sql, String instanceId) {
		List<String> ids = new ArrayList<String>();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse(String.format(context.getString(AppResources.StringRes.sql_uri), context.getPackageName()));
		Cursor cursor = resolver.query(uri, null, sql, new String[] { instanceId }, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ids.add(String.valueOf(cursor.getLong(0)));
				}
			} finally {
				cursor.close();
			}
		}
		return ids;
	}
}
