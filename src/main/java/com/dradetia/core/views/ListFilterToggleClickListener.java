/*
 * Flips the tapped view's selected state, notifies the slider listener with the fixed id -1000 if
 * one is set, and resets selectedId to -1.
 */
package com.dradetia.core.views;

import android.view.View;

class ListFilterToggleClickListener implements View.OnClickListener {
	final ListFilterView filterView;
	
	ListFilterToggleClickListener(ListFilterView filterView) { 
		this.filterView = filterView;
	}
	
	@Override
	public void onClick(View v) {
		
		v.setSelected(!v.isSelected());
		if (filterView.sliderListener != null) {
			filterView.sliderListener.onSliderItemSelected(v, -1000L);
		} 
		filterView.selectedId = -1;
	}
}
