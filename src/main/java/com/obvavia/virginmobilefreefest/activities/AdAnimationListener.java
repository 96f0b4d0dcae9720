/*
 * Attached by FeedsActivity.onAdReady to an ad's show animation; when that animation ends,
 * AdManager is asked to schedule hiding the ad with the activity's preferences. Start and repeat
 * events are ignored.
 */
package com.obvavia.virginmobilefreefest.activities;

import android.view.animation.Animation;

import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdView;

class AdAnimationListener implements Animation.AnimationListener {
	final FeedsActivity activity;
	private final AdView ad;
	AdAnimationListener(FeedsActivity activity, AdView ad) {
		this.activity = activity;
		this.ad = ad;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		AdManager.scheduleHide(ad, activity.getPrefs());
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}
