/*
 * Runs one ticker step. When active it shows the current story's author, tags the view with the
 * category and wraps currentIndex to 0 after the last story. When inactive but pending, it
 * reschedules itself once and turns the ticker on.
 */
package com.dradetia.core.helpers;

import com.dradetia.core.models.Story;

class TickerAdvancer implements Runnable {
	final NewsTicker ticker;

	TickerAdvancer(NewsTicker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void run() {

		if (ticker.active) {	
			
			if (ticker.stories.size() > ticker.currentIndex) {
				Story story = ticker.stories.get(ticker.currentIndex);
				if (ticker.switcher != null && story != null && !StringUtils.isEmpty(story.getAuthor())) {
					ticker.switcher.setText(story.getAuthor());
					ticker.switcher.getCurrentView().setTag(story.getCategory());
				} else {
					// Nothing is shown, so no animation ends to schedule the next story.
					ticker.scheduleNext();
				}
				if (ticker.stories.size() - 1 == ticker.currentIndex){
					ticker.currentIndex = 0;
				} else {
					ticker.currentIndex++;
				}
			}

		} else if (ticker.pending) {
			ticker.scheduleNext();
			ticker.active = true;
			ticker.pending = false;
		}
	}
}
