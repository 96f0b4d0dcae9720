/*
 * Receives the result of binding the feed update service in FeedsActivity.onCreate. On connection
 * it stores the remote interface in the activity, then posts the first feed load to the UI thread;
 * disconnection is ignored.
 */
package com.obvavia.virginmobilefreefest.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dradetia.core.FeedService;

class FeedServiceConnection implements ServiceConnection {
	final FeedsActivity activity;
	FeedServiceConnection(FeedsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.feedService = FeedService.RemoteServiceStub.asInterface(service);
		// feedService must be set first, because requestFeeds submits its request through it.
		activity.runOnUiThread(activity.loadFeedsRunnable);
	}
	@Override
	public void onServiceDisconnected(ComponentName className) { }
}
