/*
 * Opens the story's first link on a click. It reads the text value of element 0 in the story's
 * LinkList and hands it to AppUtils.openUrl.
 */
package com.dradetia.core.activities;

import android.view.View;

import com.dradetia.core.helpers.AppUtils;

class FeedinatorStoryClickListener implements View.OnClickListener {
	final FeedinatorStoryActivity activity;

	FeedinatorStoryClickListener(FeedinatorStoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppUtils.openUrl(activity, activity.story.
				get("LinkList").get(0).getValueAsText());
	}
}
