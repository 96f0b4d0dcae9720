/*
 * Finishes each story by hiding the view that slid out, then schedules the next step if the ticker
 * is active; otherwise it only sets the ticker active.
 */
package com.dradetia.core.helpers;

import android.view.animation.Animation;
import android.widget.TextView;

class TickerOutListener implements Animation.AnimationListener {
	final NewsTicker ticker;

	TickerOutListener(NewsTicker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ticker.switcher.getCurrentView().setVisibility(TextView.INVISIBLE);
		if (ticker.active){
			ticker.scheduleNext();
		} else {
			ticker.active = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
