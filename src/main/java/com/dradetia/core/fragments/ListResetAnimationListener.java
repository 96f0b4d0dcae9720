/*
 * Once the feed list's slide animation ends, makes the new position permanent by setting the
 * list's top margin to topMargin, and, unless a refresh is pending, returns the header to its idle
 * pull prompt.
 */
package com.dradetia.core.fragments;

import android.view.View;
import android.view.animation.Animation;

class ListResetAnimationListener implements Animation.AnimationListener {
  final FeedinatorFragment fragment;
  private final int        topMargin;

  ListResetAnimationListener(FeedinatorFragment parent, int topMargin) {
    this.fragment = parent;
    this.topMargin = topMargin;
  }

  public void onAnimationEnd(Animation animation) {
    // The animation is cleared first, so the final offset is carried only by the margin set next.
    fragment.feedListView.clearAnimation();
    fragment.listLayoutParams.setMargins(0, topMargin, fragment.feedListView.getRight(), fragment.feedListView.getBottom());
    fragment.feedListView.setLayoutParams(fragment.listLayoutParams);

    // With readyToRefresh set, the arrow, progress and text are left untouched so the refreshing
    // state stays on screen.
    if (!fragment.readyToRefresh) {
      fragment.refreshArrow.setVisibility(View.VISIBLE);
      fragment.refreshProgress.setVisibility(View.INVISIBLE);
      fragment.refreshText.setText("Pull To Refresh...");
    }
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
