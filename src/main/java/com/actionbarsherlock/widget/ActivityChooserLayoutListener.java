/*
 * Keeps the chooser's popup in step with layout passes: while the popup is showing, it is
 * dismissed once the chooser is no longer shown, otherwise shown again with the provider told its
 * sub-UI is visible.
 */
package com.actionbarsherlock.widget;

import android.view.ViewTreeObserver;

/**
 * Listener for the expanded popup view hierarchy change.
 */
class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final SeedActivityChooserView chooser;

	ActivityChooserLayoutListener(SeedActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onGlobalLayout() {
		if (chooser.isShowingPopup()) {
			if (!chooser.isShown()) {
				chooser.getListPopupWindow().dismiss();
			} else {
				chooser.getListPopupWindow().show();
				if (chooser.provider != null) {
					chooser.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
	
}
