/*
 * Forwards each change notice from the observed data set to the chooser view, which then refreshes
 * its buttons.
 */
package com.actionbarsherlock.widget;

import android.database.DataSetObserver;

/**
 * Observer for the model data.
 */
class ActivityChooserChangeObserver extends DataSetObserver {

	final SeedActivityChooserView chooser;

	ActivityChooserChangeObserver(SeedActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		chooser.updateButtons();
	}

}
