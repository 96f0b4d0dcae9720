/*
 * Runnable that AdManager posts on a Handler with a delay to hide an ad later.
 */
package com.dradetia.core.ads;

import android.view.animation.Animation;

/**
 * Runnable task to fade out an ad view
 */
class AdFadeTask implements Runnable {

    private final AdView ad;

    private final Animation.AnimationListener listener;

    AdFadeTask(AdView ad, Animation.AnimationListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public void run() {
        // true picks the animated path; the listener may be null.
        ad.hideAnimated(true, listener);
    }
}
