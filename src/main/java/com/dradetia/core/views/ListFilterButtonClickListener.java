/*
 * Marks selected the filter button whose tag is the same Long object as the tapped view's tag and
 * unselects the others. If a slider listener is set, it reports the tag to it, then resets
 * selectedId to -1.
 */
package com.dradetia.core.views;

import android.view.View;
import android.widget.Button;

class ListFilterButtonClickListener implements View.OnClickListener {
	final ListFilterView filterView;

	ListFilterButtonClickListener(ListFilterView view) {
		this.filterView = view;
	}

	@Override
	public void onClick(View v) {
		
		Long tag = (Long)v.getTag();		
		for (int i = 0; i < filterView.filterContainer.getChildCount(); i++) {
			Button button = (Button)filterView.filterContainer.getChildAt(i);
			button.setSelected((Long)button.getTag() == tag ? true : false);
		}
		
		if (filterView.sliderListener != null) {
			filterView.sliderListener.onSliderItemSelected(v, tag.longValue());
		}		
		filterView.selectedId = -1;
		
	}
	
}
