package com.dradetia.core.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.R;
import com.dradetia.core.feeds.ContentLoader;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.Story;
import com.dradetia.core.models.StoryGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Downloads the stories of the feeds passed to execute (RSS or Atom, see FeedXmlHandler) and
 * stores them in StoryCache, replacing the stories stored before for each feed that came back
 * with stories; a feed that fails keeps its old stories. MainActivity runs it for the news ticker
 * (feed 25261, the TickerUrl setting), whose rows the ticker then reads.
 *
 * The result is Boolean.TRUE when stories were stored, Boolean.FALSE otherwise (no network, no
 * feed, or a failure).
 */
public class FeedLoadTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			Context context = EventApplication.getContext();
			if (!AppUtils.isNetworkAvailable(context)) {
				return Boolean.FALSE;
			}
			Vector<Feed> feeds = getFeeds(context, params);
			if (feeds.isEmpty() || isCancelled()) {
				return Boolean.FALSE;
			}
			StoryGroup result = new ContentLoader(context).fetch(null, 8, feeds);
			if (result == null || result.getStories() == null || result.getStories().isEmpty() || isCancelled()) {
				return Boolean.FALSE;
			}
			storeStories(context, result.getStories());
			return Boolean.TRUE;
		} catch (Exception e) {
			// The callers unbox the result, so nothing may escape from here.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	/**
	 * Gets the feeds to load
	 * @param context The application context
	 * @param params The parameters passed to execute
	 * @return The Feed parameters that have a URL
	 */
	protected Vector<Feed> getFeeds(Context context, Object... params) {
		Vector<Feed> feeds = new Vector<Feed>();
		if (params != null) {
			for (Object param : params) {
				if (param instanceof Feed && hasUrl((Feed) param)) {
					feeds.add((Feed) param);
				}
			}
		}
		return feeds;
	}

	/**
	 * ContentLoader reads only feeds with a URL and fails on a null one.
	 */
	protected static boolean hasUrl(Feed feed) {
		return feed.getUrl() != null && feed.getUrl().trim().length() > 0;
	}

	/**
	 * Replaces the stored stories of each feed in the list with its new stories, in one batch.
	 * The stories arrive grouped by feed (getUpdatedAt is the feed id); each feed's delete is
	 * queued before its inserts. Tags are stripped from titles and descriptions.
	 * @param context The application context
	 * @param stories The stories
	 */
	protected void storeStories(Context context, List<Story> stories) throws Exception {
		Resources res = context.getResources();
		Uri storyUri = Uri.parse(String.format(res.getString(R.string.story_uri), context.getPackageName(), 0));
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		long currentFeedId = -1;
		for (Story story : stories) {
			if (story.getUpdatedAt() != currentFeedId) {
				currentFeedId = story.getUpdatedAt();
				operations.add(ContentProviderOperation.newDelete(storyUri)
						.withSelection("FeedID = ?", new String[] { Long.toString(currentFeedId) }).build());
			}

			ContentValues values = new ContentValues();
			values.put("FeedID", story.getUpdatedAt());
			values.put("Title", story.getAuthor() == null ? "" : story.getAuthor().replaceAll("\\<.*?>", ""));
			values.put("Description", story.getSource() == null ? "" : story.getSource().replaceAll("\\<.*?>", ""));
			values.put("Link", story.getCategory());
			values.put("PubDate", story.getPublishedAt());
			values.put("Image", story.getImageUrl());
			values.put("Source", story.getTagline() == null ? "" : story.getTagline());
			operations.add(ContentProviderOperation.newInsert(storyUri).withValues(values).build());
		}

		// The story provider is registered under the package name.
		context.getContentResolver().applyBatch(context.getPackageName(), operations);
	}
}
