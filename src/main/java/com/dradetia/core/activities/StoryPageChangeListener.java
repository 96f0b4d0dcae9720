/*
 * Keeps the share intent on the visible story. When a page is selected, its fragment's title and
 * link are passed to updateShareIntent.
 */
package com.dradetia.core.activities;

import android.support.v4.view.ViewPager;

import com.dradetia.core.fragments.StoryFragment;

class StoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final StoryActivity activity;
	
	StoryPageChangeListener(StoryActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onPageSelected(int position) {
    	StoryFragment frag = (StoryFragment)(activity.pagerAdapter.getFragment(position));
		// A null fragment leaves the share intent unchanged.
		if(frag != null) {
			activity.updateShareIntent(frag.getTitle(), frag.getLink());
		}
    }
}
