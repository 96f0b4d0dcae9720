/*
 * Click listener for one menu grid image. It holds the values read from that item's cursor row
 * when the grid was built and passes them to the grid fragment's RecordCallback when clicked, so
 * it needs no open cursor.
 */
package com.dradetia.core.fragments;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
	final MenuGridFragment fragment;
	private final int type;
	private final int position;
	private final long itemId;
	private final String name;
	private final String customValue;

	MenuItemClickListener(MenuGridFragment fragment, int type, int position, long itemId, String name, String customValue) {
		this.fragment = fragment;
		this.type = type;
		this.position = position;
		this.itemId = itemId;
		this.name = name;
		this.customValue = customValue;
	}

	@Override
	public void onClick(View view) {
		fragment.listener.onRecordSaved(type, position, itemId, name, customValue);
	}
}
