/*
 * Turns a tap on a menu entry into a saved record. It closes the popup, then reads the entry's
 * type and description from view tags and its name from the TextView text.
 */
package com.dradetia.core.activities;

import android.view.View;
import android.widget.TextView;

import com.dradetia.core.AppResources;

class MainMenuClickListener implements View.OnClickListener {
	final MainActivity activity;

	MainMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	    activity.menuPopup.dismiss();
		// The clicked view must be a TextView that carries an Integer type tag and a String
		// description tag.
		final int entityType = (Integer)v.getTag(AppResources.id.menu_type_tag_key);
    	final String entityName = ((TextView)v).getText().toString();
    	final String entityDescription = (String)v.getTag(AppResources.id.menu_description_tag_key);
    	activity.onRecordSaved(entityType, 0, 0L, entityName, entityDescription);
	}
}
