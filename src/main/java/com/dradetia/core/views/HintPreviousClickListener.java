/*
 * Steps the hint view back one entry of its contents and shows it; the index must not already be
 * zero.
 */
package com.dradetia.core.views;

import android.view.View;

class HintPreviousClickListener implements View.OnClickListener {
	final HintView hintView;

	HintPreviousClickListener(HintView hintView) {
		this.hintView = hintView;
	}

	@Override
	public void onClick(View v) {	
		this.hintView.currentIndex--;
		this.hintView.showHint(this.hintView.contents[this.hintView.currentIndex]);
	}

}
