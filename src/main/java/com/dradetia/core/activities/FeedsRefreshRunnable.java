/*
 * Runs the activity's feed refresh, so that call can be passed wherever a Runnable is needed.
 */
package com.dradetia.core.activities;

class FeedsRefreshRunnable implements Runnable {
	final FeedsActivity activity;
	
	FeedsRefreshRunnable(FeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshFeeds();
	}
}
