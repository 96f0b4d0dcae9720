/*
 * Passes each click straight to the hint view's own listener field, which must be set beforehand.
 */
package com.dradetia.core.views;

import android.view.View;

class HintForwardingClickListener implements View.OnClickListener {
	final HintView hintView;

	HintForwardingClickListener(HintView hintView) {
		this.hintView = hintView;
	}

	@Override
	public void onClick(View v) {	
		this.hintView.listener.onClick(v);
	}

}
