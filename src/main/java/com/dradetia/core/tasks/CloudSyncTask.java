package com.dradetia.core.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetia.core.AppResources;
import com.dradetia.core.EventApplication;
import com.dradetia.core.amazon.AmazonClientManager;
import com.dradetia.core.amazon.DynamoDBManager;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.StringUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the community totals of the event into the local UserDataTotals table: for every entry
 * that users of this event have marked in the cloud UserData table, the number of favourites,
 * likes and votes and the average rating. The lists showing the totals reload when the provider
 * reports the change.
 * <p>
 * setup() must run first, on the UI thread. The parameter of execute is the caller's
 * CloudDirectory; the totals come from the cloud table, so it is not read. Without a network,
 * without cloud keys in the skin settings, or when the table is not active, nothing changes. The
 * result is always null.
 */
public class CloudSyncTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = "CloudSyncTask";

	private final Context context;
	private AmazonClientManager clientManager;
	private String clientEventId;

	public CloudSyncTask(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Takes the current skin's cloud settings and the event id.
	 */
	public void setup() {
		clientManager = new AmazonClientManager(AppPreferences.getInstance(context));
		clientEventId = EventApplication.getClientEventId();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			if (clientManager == null || StringUtils.isEmpty(clientEventId) || !AppUtils.isNetworkAvailable(context)
					|| clientManager.ddb() == null) {
				return null;
			}
			if (!"ACTIVE".equals(DynamoDBManager.loadUserDataString(clientManager))) {
				return null;
			}
			List<DynamoDBManager.UserData> items = DynamoDBManager.loadEventUserData(clientManager,
					Integer.parseInt(clientEventId));

			Map<String, Totals> totals = new LinkedHashMap<String, Totals>();
			for (DynamoDBManager.UserData item : items) {
				String key = item.getParentType() + "_" + item.getParentID();
				Totals entry = totals.get(key);
				if (entry == null) {
					entry = new Totals(item.getParentID(), item.getParentType());
					totals.put(key, entry);
				}
				entry.add(item);
			}
			for (Totals entry : totals.values()) {
				if (isCancelled()) {
					break;
				}
				entry.store(context);
			}
		} catch (Exception e) {
			// A failed sync only leaves the local totals as they were.
			Log.w(TAG, "Totals not synced", e);
		}
		return null;
	}

	/**
	 * The totals of one entry, counted over the users' items.
	 */
	private static class Totals {
		final int parentId;
		final int parentType;
		int favorites;
		int likes;
		int votes;
		int ratingSum;
		int ratingCount;

		Totals(int parentId, int parentType) {
			this.parentId = parentId;
			this.parentType = parentType;
		}

		void add(DynamoDBManager.UserData item) {
			if (item.isFavorite())
				favorites++;
			if (item.isLike())
				likes++;
			if (item.isVote())
				votes++;
			// Ratings start at 1; no rating is stored as null.
			if (item.getRating() != null && item.getRating() > 0) {
				ratingSum += item.getRating();
				ratingCount++;
			}
		}

		/**
		 * Updates the entry's UserDataTotals row, or inserts one when it has none yet.
		 */
		void store(Context context) {
			ContentValues values = new ContentValues();
			values.put("ParentID", parentId);
			values.put("ParentType", parentType);
			values.put("TotalFavorites", favorites);
			values.put("TotalLikes", likes);
			values.put("TotalVotes", votes);
			values.put("AverageRating", ratingCount > 0 ? (double) ratingSum / ratingCount : 0d);

			Uri uri = Uri.parse(String.format(context.getString(AppResources.StringRes.userdata_totals_uri),
					context.getPackageName(), parentId));
			ContentResolver resolver = context.getContentResolver();
			String[] selection = { String.valueOf(parentId), String.valueOf(parentType) };
			if (resolver.update(uri, values, "ParentID = ? AND ParentType = ?", selection) == 0) {
				resolver.insert(uri, values);
			}
		}
	}
}
