/*
 * Calls the main activity's onSkinLoaded when run, so that call can be posted as a Runnable.
 */
package com.dradetia.core.activities;

class MainRefreshRunnable implements Runnable {
	final MainActivity activity;
	
	MainRefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.onSkinLoaded();
	}
}
