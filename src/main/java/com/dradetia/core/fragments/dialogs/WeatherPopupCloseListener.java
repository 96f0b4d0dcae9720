/*
 * Click handler for the weather popup's close button: it dismisses the dialog owned by the popup
 * fragment.
 */
package com.dradetia.core.fragments.dialogs;

import android.view.View;

class WeatherPopupCloseListener implements View.OnClickListener {
	
	final WeatherPopupDialog popup;
	
	WeatherPopupCloseListener(WeatherPopupDialog popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		popup.getDialog().dismiss();
	}

}
