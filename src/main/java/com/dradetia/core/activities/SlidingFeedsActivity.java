/*
 * Routes sliding-menu touches on the feeds screen the same way as the data list screen. Each touch
 * is logged to Flurry and Google Analytics, menu id 1 toggles the sliding menu, and other ids open
 * their screen through IntentLauncher, finishing this one for a fixed set of ids.
 * onCreateOptionsMenu adds no items.
 */
package com.dradetia.core.activities;

import com.actionbarsherlock.view.Menu;
import com.flurry.android.FlurryAgent;
import com.dradetia.core.helpers.IntentLauncher;

import java.util.HashMap;

public class SlidingFeedsActivity extends FeedinatorActivity {	

	@Override
	public void onRecordSaved(int menuId, int iconId, long recordId, String recordName, String imageFile) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", recordName);
		FlurryAgent.logEvent("Menu Touch", params, false);
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Menu", "Touch", recordName, Long.valueOf(menuId));

		if (menuId == 1)
			getSlidingMenu().toggle(true); // toggle the menu
		else {
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), menuId, recordId, recordName, imageFile);
			// these content types close the current screen once opened
			if (menuId == 8 || menuId == 10 
					|| menuId == 9 
					|| menuId == 124 
					|| menuId == 11
					|| menuId == 2 
					|| menuId == 3
					|| menuId == 6
					|| menuId == 20) 
				finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
