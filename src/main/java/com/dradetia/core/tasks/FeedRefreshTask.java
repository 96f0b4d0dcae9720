package com.dradetia.core.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.dradetia.core.EventApplication;
import com.dradetia.core.R;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.models.Feed;

import java.util.Vector;

/**
 * Refreshes the stored stories of all the news, social, video and photo feeds (feed types 8 to
 * 11) of the selected instance in the background, so the feed screens open on recent stories.
 * It takes no feeds of its own: MainActivity starts it with one null parameter. Like the
 * Feedinator screen it refreshes at most every 15 minutes; the time of the last refresh is the
 * setting "feedsLastUpdate".
 */
public class FeedRefreshTask extends FeedLoadTask {

	/** The least time between two refreshes, in ms */
	private static final long REFRESH_INTERVAL = 15 * 60000;

	private static final String LAST_UPDATE = "feedsLastUpdate";

	@Override
	protected Object doInBackground(Object... params) {
		try {
			AppPreferences prefs = AppPreferences.getInstance(EventApplication.getContext());
			if (System.currentTimeMillis() <= prefs.getLong(LAST_UPDATE, 0L) + REFRESH_INTERVAL) {
				return Boolean.FALSE;
			}
			Object result = super.doInBackground(params);
			if (Boolean.TRUE.equals(result)) {
				prefs.edit().putLong(LAST_UPDATE, System.currentTimeMillis()).commit();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * Gets the feeds of types 8 to 11 from the database, built as the feed screens build them
	 */
	@Override
	protected Vector<Feed> getFeeds(Context context, Object... params) {
		Resources res = context.getResources();
		long instanceId = AppPreferences.getInstance(context).getLong("Selected_InstanceID", -1);
		Vector<Feed> feeds = new Vector<Feed>();

		for (int feedType = 8; feedType <= 11; feedType++) {
			Cursor result = context.getContentResolver().query(
					Uri.parse(String.format(res.getString(R.string.feeds_uri), context.getPackageName(), instanceId, feedType)),
					res.getStringArray(R.array.feeds_projection), null, null, res.getString(R.string.feeds_sort));
			if (result == null) {
				continue;
			}
			try {
				while (result.moveToNext()) {
					Feed feed = new Feed(result.getInt(result.getColumnIndex("_id")),
							result.getString(result.getColumnIndex("Name")),
							result.getString(result.getColumnIndex("URL")),
							result.getInt(result.getColumnIndex("FeedTypeID")), false, "");
					if (hasUrl(feed)) {
						feeds.add(feed);
					}
				}
			} finally {
				result.close();
			}
		}
		return feeds;
	}
}
