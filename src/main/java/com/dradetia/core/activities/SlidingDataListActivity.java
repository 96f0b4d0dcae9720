/*
 * Adds sliding-menu navigation and rating buttons to the list screen. onRecordSaved logs each menu
 * touch to Flurry and Google Analytics, then either toggles the sliding menu or opens the chosen
 * screen through IntentLauncher, finishing this activity for a fixed set of menu ids.
 * onCreateOptionsMenu adds the Favorite and Like action items only when the table's rating options
 * enable them, with icons from the current skin.
 */
package com.dradetia.core.activities;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dradetia.core.AppResources;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.IntentLauncher;

import java.util.HashMap;

public class SlidingDataListActivity extends DataListActivity {

	@Override
	public void onRecordSaved(int menuId, int iconId, long recordId, String recordName, String imageFile) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("item", recordName);
		FlurryAgent.logEvent("Menu Touch", params, false);
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Menu", "Touch", recordName, Long.valueOf(menuId));

		// Picking the entry for the list already on screen slides the menu instead of opening the
		// same list again.
		if (menuId == getListType())
			getSlidingMenu().toggle(true); // toggle the menu
		else {
			// Any other id opens its screen first; the id list below then decides whether this
			// list stays behind it.
			IntentLauncher.openScreen(this, getPrefs(), getSupportFragmentManager(), menuId, recordId, recordName, imageFile);
			// these content types close the current screen once opened
			if (menuId == 8 || menuId == 10 || menuId == 9 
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

		// The display metrics are read once and given to both icons, so the skin bitmaps are
		// scaled to the device density rather than drawn at their raw pixel size.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String tableName = getListKey();

		// Favorite is left out when the list already shows only favorites; both checks are per
		// table, keyed by getListKey().
		if (!isFavoritesOnly() && AppPreferences.isEnabled(tableName, RatingOptions.FavoritesEnabled)) 
		{
			String path = String.format(getSkinPathPattern(), "button_title_favorites.png");
			BitmapDrawable favoritesImage = new BitmapDrawable(getResources(), path);
			favoritesImage.setTargetDensity(metrics);
			menu.add(0, AppResources.IdRes.favorite_action_item, 0, "Favorite").setIcon(favoritesImage).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		if (AppPreferences.isEnabled(tableName, RatingOptions.LikesEnabled)) 
		{
			String path = String.format(getSkinPathPattern(), "button_title_likes.png");
			BitmapDrawable likesImage = new BitmapDrawable(getResources(), path);
			likesImage.setTargetDensity(metrics);
			menu.add(0, AppResources.IdRes.like_action_item, 0, "Like").setIcon(likesImage).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

}
