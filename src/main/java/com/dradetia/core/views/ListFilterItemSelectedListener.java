/*
 * Relays an item choice to the filter view's tab listener, if one is set, with the chosen view, id
 * and position, then resets selectedId to -1; clearing the selection does nothing.
 */
package com.dradetia.core.views;

import android.view.View;
import android.widget.AdapterView;

class ListFilterItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final ListFilterView filterView;
	
	ListFilterItemSelectedListener(ListFilterView filterView) { 
		this.filterView = filterView;
	}

	@Override
	public void onItemSelected(AdapterView<?> autoCompleteView, View view, int position, long id) {
										
		if (filterView.tabListener != null) { 
			filterView.tabListener.onTabSelected(view, id, position);
		} 
		filterView.selectedId = -1;
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		/* Do nothing */
	}

}
