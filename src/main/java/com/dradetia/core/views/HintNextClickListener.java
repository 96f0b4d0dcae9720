/*
 * Steps the hint view to the next entry of its contents and shows it; the index must stay within
 * contents.
 */
package com.dradetia.core.views;

import android.view.View;

class HintNextClickListener implements View.OnClickListener {
	final HintView hintView;

	HintNextClickListener(HintView hintView) {
		this.hintView = hintView;
	}

	@Override
	public void onClick(View v) {	
		this.hintView.currentIndex++;
		this.hintView.showHint(this.hintView.contents[this.hintView.currentIndex]);
	}
}
