/*
 * Hides an ad once its animation has finished. When the animation ends, the ad view and this feed
 * activity's preferences are handed to AdManager.scheduleHide. Start and repeat events are
 * ignored.
 */
package com.dradetia.core.activities;

import android.view.animation.Animation;

import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdView;

class FeedinatorAnimationListener implements Animation.AnimationListener {
	final FeedinatorActivity activity;
	private final AdView item;
	
	FeedinatorAnimationListener(FeedinatorActivity activity, AdView item) {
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
