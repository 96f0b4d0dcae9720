/*
 * Enables the left and right navigation items only when a page exists in that direction. With 5
 * pages, position 0 disables left and position 4 disables right.
 */
package com.dradetia.core.activities;

import android.support.v4.view.ViewPager;

class ImageViewerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final ImageViewerActivity activity;

	ImageViewerPageChangeListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onPageSelected(int position) {
    	activity.leftItem.setEnabled(position > 0);
    	activity.rightItem.setEnabled(position < activity.pagerAdapter.getCount() -1);
    }
}
