/*
 * Polls the feed service every 500 ms until the pending request is complete, then stores its
 * stories. It reposts itself through the activity's handler and reads requestId and resultPoller
 * from FeedsActivity.
 */
package com.dradetia.core.activities;

import android.os.RemoteException;

class FeedsPollRunnable implements Runnable {
		final FeedsActivity activity;
		
		FeedsPollRunnable(FeedsActivity activity) {
			this.activity = activity;
		}

		@Override
        public void run() {
			// Clearing any queued copy first means a repost here does not stack on top of an
			// earlier queued poll.
			activity.handler.removeCallbacks(activity.resultPoller);
			if (activity.resultPoller != null) {
				try { 
					if (activity.feedService.isRequestComplete(activity.requestId)) { 
						// we're finished 
						activity.storeStories();
					}
					else {
						activity.handler.postDelayed(activity.resultPoller, 500);
						}
					} catch (RemoteException e) { 
						e.printStackTrace(); 
					}
				}
			else {
				activity.handler.postDelayed(activity.resultPoller, 500);
				}
		}
}
