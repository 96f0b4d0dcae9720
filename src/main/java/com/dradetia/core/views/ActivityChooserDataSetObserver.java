package com.dradetia.core.views;

import android.database.DataSetObserver;

/**
 * Observer for the model data.
 */
class ActivityChooserDataSetObserver extends DataSetObserver {

	final ActivityChooserView chooser;

	ActivityChooserDataSetObserver(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	/**
	 * Forwards model changes and invalidation to the chooser's adapter so its list refreshes.
	 */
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
