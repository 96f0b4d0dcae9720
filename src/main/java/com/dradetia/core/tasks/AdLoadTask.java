package com.dradetia.core.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdType;
import com.dradetia.core.ads.AdView;
import com.dradetia.core.helpers.AppPreferences;

/**
 * Picks an ad for a screen off the UI thread: a weighted random row of the Ads table among the
 * requested types, whose image is downloaded into the ad image cache when it is not there yet.
 * The listener then gets the ad, or null when none is running; an ad whose image could not be had
 * has no view, so showing it shows nothing.
 */
public class AdLoadTask extends AsyncTask<Void, Void, AdView> {

	private final AdManager manager;

	private final Context context;

	private final AppPreferences preferences;

	private final AdManager.AdListener listener;

	private final AdType[] adTypes;

	public AdLoadTask(AdManager manager, Context context, AppPreferences preferences, AdManager.AdListener listener, AdType[] adTypes) {
		this.manager = manager;
		this.context = context;
		this.preferences = preferences;
		this.listener = listener;
		this.adTypes = adTypes;
	}

	@Override
	protected AdView doInBackground(Void... params) {
		try {
			return manager.queryAd(context, preferences, adTypes, true);
		} catch (Exception e) {
			// queryAd catches its own failures; anything else must not end the process either.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(AdView ad) {
		// A screen that was closed in the meantime gets no ad.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		listener.onAdReady(context, ad);
	}
}
