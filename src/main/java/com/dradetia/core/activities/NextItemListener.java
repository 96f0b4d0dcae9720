/*
 * Click handler that advances the item activity one row in its cursor, takes that row's _id as the
 * current item, refreshes the navigation buttons and loads the item.
 */
package com.dradetia.core.activities;

import android.view.View;

class NextItemListener implements View.OnClickListener {

	final ScavengerItemActivity activity;
	
	NextItemListener(ScavengerItemActivity scavengerItemActivity) {
		activity = scavengerItemActivity;
	}

	public void onClick(View v) {
		activity.position++;
		activity.cursor.moveToPosition(activity.position);
		activity.itemId = activity.cursor.getLong(activity.cursor.getColumnIndex("_id"));
		activity.updateNavigationButtons();
		activity.loadItem();
    }
}
