package com.dradetia.core.helpers;

import android.view.View;

/**
 * Opens the link of the story the ticker is showing. TickerAdvancer puts the link (the story's
 * category) on the switcher's current view as its tag.
 */
class TickerClickListener implements View.OnClickListener {
	final NewsTicker ticker;

	TickerClickListener(NewsTicker ticker) {
		this.ticker = ticker;
	}

	@Override
	public void onClick(View v) {
		Object link = ticker.switcher.getCurrentView().getTag();
		// Stories without a link, and the time before the first story shows, open nothing.
		if (link != null && !StringUtils.isEmpty(link.toString())) {
			AppUtils.openUrl(ticker.context, link.toString());
		}
	}
}
