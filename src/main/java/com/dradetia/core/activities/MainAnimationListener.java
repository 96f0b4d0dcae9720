/*
 * Hides an ad once its animation has finished. When the animation ends, the ad view and the main
 * activity's preferences are handed to AdManager.scheduleHide. Start and repeat events do nothing.
 */
package com.dradetia.core.activities;

import android.view.animation.Animation;

import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdView;

class MainAnimationListener implements Animation.AnimationListener {
	final MainActivity activity;
	private final AdView item;

	MainAnimationListener(MainActivity activity, AdView item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		AdManager.scheduleHide(item, activity.getPrefs());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
