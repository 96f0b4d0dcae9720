package com.dradetia.core.ads;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to an ad's out animation. When it ends, the ad's view is hidden, so it does not spring
 * back into place before it is removed. Start, repeat and end are passed on to the wrapped
 * listener, which may be null.
 */
class OutAnimationListener implements Animation.AnimationListener {

	private final AdView ad;

	private final Animation.AnimationListener listener;

	OutAnimationListener(AdView ad, Animation.AnimationListener listener) {
		this.ad = ad;
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {

		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		View view = ad.view;
		if (view != null) {
			view.setVisibility(View.GONE);
		}

		if (listener != null) {
			listener.onAnimationEnd(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}
}
