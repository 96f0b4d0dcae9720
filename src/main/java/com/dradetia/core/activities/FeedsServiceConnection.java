/*
 * On binding to the feed service, wraps the binder as the FeedService interface and stores it on
 * the activity. It then runs the activity's loadRunnable on the UI thread.
 */
package com.dradetia.core.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dradetia.core.FeedService;

class FeedsServiceConnection implements ServiceConnection {
	final FeedsActivity activity;

	FeedsServiceConnection(FeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.feedService = FeedService.RemoteServiceStub.asInterface(service);
		activity.runOnUiThread(activity.loadRunnable);
	}

	/**
	 * Disconnection is not handled, and the stored service reference is left as it is.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) { }
};
