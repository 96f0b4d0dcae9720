/*
 * Drives a pull-to-refresh gesture on a FeedinatorFragment's feed list, reading and writing that
 * fragment's views, layout params, pullDistance and readyToRefresh directly. Touches are handled
 * only while the list sits fully at its top and either content is not loaded yet or feedMode is 0;
 * in every other case events pass straight through. A down event reveals the pull-down header
 * above the list, and moves pass the drag distance to updatePullOffset. Release, cancel or an
 * over-drag animates to a 60dp refresh position when readyToRefresh is set, or back to 0 when it
 * is not.
 */
package com.dradetia.core.fragments;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class FeedinatorTouchListener implements View.OnTouchListener {
  final FeedinatorFragment fragment;

  FeedinatorTouchListener(FeedinatorFragment parent) {
    this.fragment = parent;
  }

  /**
   * Returns true only for a move that was applied as a pull, so the list does not also scroll for
   * it; every other event returns false and still reaches the list.
   */
  public boolean onTouch(View v, MotionEvent event) {
    boolean tracking = false;

    // The list is at its top when position 0 is the first visible row and its child's top edge is
    // at 0, so nothing is scrolled off above.
    if ((fragment.feedListView.getChildCount() > 0)
        && (fragment.feedListView.getFirstVisiblePosition() == 0)
        && (fragment.feedListView.getChildAt(0).getTop() == 0)
        && (!fragment.getContentLoaded() || fragment.feedMode == 0)) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Both layout params are created lazily on the first down event from the views' current
          // sizes and are reused afterwards, since the reset animation listeners also change their
          // margins.
          if (fragment.listLayoutParams == null)
            fragment.listLayoutParams = new FrameLayout.LayoutParams(fragment.feedListView.getWidth(), fragment.feedListView.getHeight());
          if (fragment.pullDownLayoutParams == null)
            fragment.pullDownLayoutParams = new FrameLayout.LayoutParams(fragment.pullDownView.getWidth(), fragment.pullDownView.getHeight());

          // A negative top margin equal to the header's height parks the header just above the
          // visible area; a 120px header gets a top margin of -120.
          fragment.pullDownLayoutParams.setMargins(0, -fragment.pullDownView.getHeight(), fragment.pullDownView.getRight(), 0);
          fragment.pullDownView.setLayoutParams(fragment.pullDownLayoutParams);
          fragment.pullDownView.setVisibility(View.VISIBLE);
          fragment.pullDownView.invalidate();
          // Stores the gesture's starting Y in pullDistance, and later moves measure from it.
          fragment.pullDistance = event.getY();
          break;
        case MotionEvent.ACTION_UP:
          if (fragment.readyToRefresh) {
            fragment.animateRefresh(com.dradetia.core.helpers.AppUtils.dpToPx(60, fragment.getActivity()));
          } else {
            fragment.animateRefresh(0);
          }
          break;
        case MotionEvent.ACTION_CANCEL:
          if (fragment.readyToRefresh) {
            fragment.animateRefresh(com.dradetia.core.helpers.AppUtils.dpToPx(60, fragment.getActivity()));
          } else {
            fragment.animateRefresh(0);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          final int top = fragment.feedListView.getTop();
          // delta is start Y minus current Y, so dragging down gives a negative value: start 100,
          // now 250 gives -150, and with the list top at 0 the test 0 - (-150) >= 0 passes.
          int delta = (int) (fragment.pullDistance - event.getY());
          // Dragging back above the starting point with the list top at 0 gives a positive delta,
          // which fails this test and ends the pull by animating to a rest position.
          if ((top - delta) >= 0) {
            fragment.updatePullOffset(delta);
            tracking = true;
          } else {
            if (fragment.readyToRefresh) {
              fragment.animateRefresh(com.dradetia.core.helpers.AppUtils.dpToPx(60, fragment.getActivity()));
            } else {
              fragment.animateRefresh(0);
            }
          }
          break;
      }
    }
    return tracking;
  }
}
