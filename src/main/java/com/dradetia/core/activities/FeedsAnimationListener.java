package com.dradetia.core.activities;

import android.view.animation.Animation;

import com.dradetia.core.ads.AdManager;
import com.dradetia.core.ads.AdView;

class FeedsAnimationListener implements Animation.AnimationListener {
	final FeedsActivity activity;
	private final AdView item;
	
	FeedsAnimationListener(FeedsActivity activity, AdView item) {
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
