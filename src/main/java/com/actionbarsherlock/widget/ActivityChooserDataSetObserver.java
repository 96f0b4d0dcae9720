/*
 * Relays change and invalidation notices from the observed data set to the chooser view's adapter,
 * so any list bound to that adapter redraws or resets.
 */
package com.actionbarsherlock.widget;

import android.database.DataSetObserver;

/**
 * Observer for the model data.
 */
class ActivityChooserDataSetObserver extends DataSetObserver {

	final SeedActivityChooserView chooser;

	ActivityChooserDataSetObserver(SeedActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		chooser.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		chooser.adapter.notifyDataSetInvalidated();
	}

}
