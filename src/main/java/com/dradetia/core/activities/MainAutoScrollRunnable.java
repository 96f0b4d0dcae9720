/*
 * Rotates the featured pager one item every 5000 ms. It advances featuredPosition, wraps it back
 * to 0 at featuredCount, and reposts itself through rotationHandler.
 */
package com.dradetia.core.activities;

class MainAutoScrollRunnable implements Runnable {
	final MainActivity activity;
	
	MainAutoScrollRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.rotationHandler.removeCallbacks(activity.rotateFeaturedRunnable);
		// Example with featuredCount 3: position 2 selects item 2 and becomes 3, which the check
		// below resets to 0.
		activity.featuredPager.setCurrentItem(
				activity.featuredPosition++ % activity.featuredCount, true);
		if (activity.featuredPosition == activity.featuredCount) {
			activity.featuredPosition = 0;
		}
		activity.rotationHandler.postDelayed(activity.rotateFeaturedRunnable, 5000);
	}
}
