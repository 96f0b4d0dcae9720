/*
 * Wraps FeedsActivity.requestFeeds so the service connection can post feed loading.
 */
package com.obvavia.virginmobilefreefest.activities;

class LoadFeedsRunnable implements Runnable {
	final FeedsActivity activity;
	LoadFeedsRunnable(FeedsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.requestFeeds();
	}
}
