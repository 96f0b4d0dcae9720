/*
 * Positive-button handler for the interstitial: it closes the dialog, then opens the ad's click
 * URL in the fragment's activity.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dradetia.core.helpers.AppUtils;

class InterstitialLinkListener implements DialogInterface.OnClickListener {
	final InterstitialDialog interstitial;
	InterstitialLinkListener(InterstitialDialog interstitial) {
		this.interstitial = interstitial;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
        String interstitialUrl = interstitial.interstitial.getClickUrl();
       	if(!TextUtils.isEmpty(interstitialUrl)) {
    		if (!interstitialUrl.startsWith("http://") && !interstitialUrl.startsWith("https://")) {
    			interstitialUrl = "http://" + interstitialUrl;
    		}
    		AppUtils.openUrl(interstitial.getActivity(), interstitialUrl);
    	}
	}
}
