/*
 * Runnable that calls the item activity's onUpdated when run, so that refresh can be posted or
 * scheduled.
 */
package com.dradetia.core.activities;

class ItemRefreshRunnable implements Runnable {

	final ScavengerItemActivity activity;
	
	ItemRefreshRunnable(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void run() { 
		activity.onUpdated();
	}
	
}
