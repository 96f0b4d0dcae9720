/*
 * Negative-button handler for the interstitial: a tap dismisses rather than cancels, so cancel
 * listeners on the dialog are not called.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

class InterstitialDismissListener implements DialogInterface.OnClickListener {
	
	final InterstitialDialog dialog;
	
	InterstitialDismissListener(InterstitialDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
