package com.dradetia.core.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Finishes an animated hide (AdView.hideAnimated): when the out animation ends, the ad's view is
 * removed from its container and both are cleared from the ad, as the hide without animation
 * does at once, so the next getView creates a new view. Then the wrapped listener, which may be
 * null, is told the animation ended.
 * <p>
 * A view removed while the parent is still drawing its ending animation can break that drawing
 * pass, so the removal is posted to the main thread rather than done in onAnimationEnd.
 */
class HideListener implements Animation.AnimationListener, Runnable {

	private final AdView ad;

	private final Animation.AnimationListener listener;

	/** The view and container being hidden; the ad may be shown anew before the removal runs */
	private final View view;

	private final ViewGroup container;

	private Animation endedAnimation;

	HideListener(AdView ad, Animation.AnimationListener listener) {
		this.ad = ad;
		this.listener = listener;
		this.view = ad.view;
		this.container = ad.container;
	}

	@Override
	public void onAnimationStart(Animation animation) {

		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		endedAnimation = animation;
		new Handler(Looper.getMainLooper()).post(this);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void run() {

		synchronized (ad) {

			if (container != null && view != null) {
				container.removeView(view);
			}

			// A hide without animation in the meantime has already cleared them.
			if (ad.view == view && ad.container == container) {
				ad.container = null;
				ad.view = null;
			}
		}

		if (listener != null) {
			listener.onAnimationEnd(endedAnimation);
		}
	}
}
