/*
 * Once the pull-down header's animation ends, pins the header in place with layout margins so that
 * exactly headerHeight pixels of it stay visible, because a view animation moves only where the
 * view is drawn.
 */
package com.dradetia.core.fragments;

import android.view.animation.Animation;

class HeaderResetAnimationListener implements Animation.AnimationListener {
  final FeedinatorFragment fragment;
  private final int        headerHeight;

  HeaderResetAnimationListener(FeedinatorFragment parent, int headerHeightIn) {
    this.fragment = parent;
    this.headerHeight = headerHeightIn;
  }

  public void onAnimationEnd(Animation animation) {
    fragment.pullDownView.clearAnimation();
    // A 200px header with headerHeight 60 gets a top margin of -140, leaving its bottom 60px
    // showing; a headerHeight of 0 hides it fully.
    final int newTop = -(fragment.pullDownView.getHeight() - headerHeight);
    fragment.pullDownLayoutParams.setMargins(0, newTop, fragment.pullDownView.getRight(), headerHeight);
    fragment.pullDownView.setLayoutParams(fragment.pullDownLayoutParams);
  }

  public void onAnimationRepeat(Animation animation) {
  }

  public void onAnimationStart(Animation animation) {
  }
}
