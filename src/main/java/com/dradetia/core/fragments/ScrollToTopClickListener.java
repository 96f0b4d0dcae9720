/*
 * Handles a click on the new-content button: smooth-scrolls the feed to its first row, hides the
 * button, and installs a one-shot scroll listener that reloads the feed once the top is reached.
 */
package com.dradetia.core.fragments;

import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {
  final FeedinatorFragment fragment;

  ScrollToTopClickListener(FeedinatorFragment parent) {
    this.fragment = parent;
  }

  public void onClick(View v) {
    fragment.feedListView.smoothScrollToPosition(0);
    fragment.hideNewContentButton();

    fragment.feedListView.setOnScrollListener(new ScrollToTopScrollListener(this));
  }
}
