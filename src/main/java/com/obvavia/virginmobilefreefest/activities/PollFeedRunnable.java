/*
 * Polls the feed service every 500 ms for the request FeedsActivity last submitted, and hands the
 * result to storeStories once it is complete.
 */
package com.obvavia.virginmobilefreefest.activities;

import android.os.RemoteException;

class PollFeedRunnable implements Runnable {
	final FeedsActivity activity;
	PollFeedRunnable(FeedsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		// Removing pending copies first means this run leaves at most the single poll it re-posts.
		activity.handler.removeCallbacks(activity.pollRunnable);
		if(activity.pollRunnable != null) {
			try {
				// Store the stories once the service is done, otherwise check again later
				if(activity.feedService.isRequestComplete(activity.requestId.intValue()))
					activity.storeStories();
				else
					activity.handler.postDelayed(activity.pollRunnable, 500);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else activity.handler.postDelayed(activity.pollRunnable, 500);
	}
}
