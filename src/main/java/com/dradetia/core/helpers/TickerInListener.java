/*
 * Chains exit after entrance: once a story has slid in, it starts push_left_out on the current
 * view and hands that animation's end to the ticker's out listener.
 */
package com.dradetia.core.helpers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dradetia.core.AppResources;

class TickerInListener implements Animation.AnimationListener {
	final NewsTicker ticker;

	TickerInListener(NewsTicker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Animation animOut = AnimationUtils.loadAnimation(ticker.context,
				AppResources.AnimRes.push_left_out);
		animOut.setAnimationListener(ticker.outAnimationListener);
		ticker.switcher.getCurrentView()
				.startAnimation(animOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
