package com.dradetia.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.feeds.ContentLoader;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.StoryGroup;

/**
 * Downloads the text of the first feed passed to execute, e.g. the photo collection of a
 * slideshow, whose script the slideshow screens put into their page template. The result is the
 * text, "" when the server answers with an error, or null when there is no network, no feed URL
 * or the download fails.
 */
public class FeedTask extends AsyncTask<Object, Object, Object> {

	public FeedTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			if (params == null || params.length == 0 || !(params[0] instanceof Feed)) {
				return null;
			}
			String url = ((Feed) params[0]).getUrl();
			Context context = EventApplication.getContext();
			if (url == null || url.trim().length() == 0 || !AppUtils.isNetworkAvailable(context)) {
				return null;
			}
			// Request type 1 fetches the text of a URL.
			StoryGroup result = new ContentLoader(context).fetch(url.trim(), 1, null);
			return result != null ? result.getTitle() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
