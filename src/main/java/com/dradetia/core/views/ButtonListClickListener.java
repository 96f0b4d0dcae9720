/*
 * Makes a tapped button the single selected child of its ButtonListView: it walks the parent's
 * children, marks the tapped one selected and the rest unselected, then records the index and
 * reports it to the item-selected listener.
 */
package com.dradetia.core.views;

import android.view.View;
import android.widget.Button;

class ButtonListClickListener implements View.OnClickListener {
	final ButtonListView buttonList;

	ButtonListClickListener(ButtonListView buttonList) {
		this.buttonList = buttonList;
	}

	@Override
	public void onClick(View v) {
		
		ButtonListView buttonList = (ButtonListView)v.getParent();
		for (int i = 0 ; i < buttonList.getChildCount(); i++) {
			
			Button button = (Button)buttonList.getChildAt(i);
			if (button.equals(v)) {
				button.setSelected(true);
				this.buttonList.selectedPosition = i;
				this.buttonList.onItemSelectedListener.onItemSelected(buttonList, v, i, buttonList.getItemIdAtPosition(i));

			} else {
				button.setSelected(false);
			}
		}
		
	}

}
