/*
 * One-shot scroll listener, installed by ScrollToTopClickListener, that waits for the feed list to
 * reach its very top, then reloads the selected feed with false and removes itself so the reload
 * happens once per click.
 */
package com.dradetia.core.fragments;

import android.widget.AbsListView;

class ScrollToTopScrollListener implements AbsListView.OnScrollListener {
  final ScrollToTopClickListener clickListener;

  ScrollToTopScrollListener(ScrollToTopClickListener scrollToTopListener) {
    this.clickListener = scrollToTopListener;
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Same top test as the pull gesture: row 0 first visible and its child's top at 0; frames
    // partway through the smooth scroll fail it.
    if ((clickListener.fragment.feedListView.getFirstVisiblePosition() == 0) && (clickListener.fragment.feedListView.getChildAt(0).getTop() == 0)) {
      clickListener.fragment.loadFeed(clickListener.fragment.selectedFeedId, Boolean.valueOf(false));
      clickListener.fragment.feedListView.setOnScrollListener(null);
    }
  }
}
