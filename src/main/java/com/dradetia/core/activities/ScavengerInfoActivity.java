/*
 * Shows the hunt's help page in the current skin. onCreate sets the skin's detail and title images
 * as backgrounds and colors the title and text from the saved preferences. onDestroy releases the
 * root view that onCreate registered, and the Up button closes the screen.
 */
package com.dradetia.core.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.R;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;

/**
 * Help of the scavenger hunt: how to play. The list and item screens open it with
 * com.dradetia.info_type 4, the how-to-play page, which is the only page there is.
 */
public class ScavengerInfoActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("Scavenger Info");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_info);

		Resources res = getResources();
		View rootView = findViewById(R.id.scavenger_info_layout_root);
		// getSkinPathPattern gives a format pattern that takes the file name; setRootView keeps
		// the root so onDestroy can release it.
		rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// With HideTitles on, the bar shows no title; otherwise it shows the game name, by default
		// Scavenger Hunt, in the skin's title color.
		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(getPrefs().getString("ScavHuntGameName", "Scavenger Hunt"));
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		int textColor = ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00"));
		((TextView) findViewById(R.id.scavenger_info_title)).setTextColor(textColor);
		((TextView) findViewById(R.id.scavenger_info_text)).setTextColor(textColor);
	}

	@Override
	protected void onDestroy() {
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up arrow is handled; every other item returns false.
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		}
		return handled;
	}
}
