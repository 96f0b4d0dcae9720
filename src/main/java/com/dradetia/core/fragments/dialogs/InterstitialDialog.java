/*
 * Shows an interstitial ad's view inside an alert with a dismiss button. When the ad has a click
 * URL, it also adds a button that opens that URL. The ad's own close button is hidden because the
 * alert's negative button does the closing. The dialog is dismissed whenever the fragment pauses.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.StringRes;
import com.dradetia.core.EventApplication;
import com.dradetia.core.ads.InterstitialAd;

public class InterstitialDialog extends DialogFragment {
	
	InterstitialAd interstitial;
	
	public static InterstitialDialog newInstance(InterstitialAd interstitial) {
		// The ad is kept only in a field and is not put in the arguments.
		return new InterstitialDialog(interstitial);
	}
	
	public InterstitialDialog() {
	}
	
	private InterstitialDialog(InterstitialAd interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ViewGroup view = ((ViewGroup)interstitial.getView(EventApplication.getContext()));
		View button = view.findViewById(IdRes.interstitial_close_button);
		button.setVisibility(View.GONE);
		
		AlertDialog.Builder builder = 
			new AlertDialog.Builder(getActivity())
				.setView(interstitial.getView(EventApplication.getContext()))
				.setCancelable(true)
				.setNegativeButton(
					StringRes.interstitial_dialog_negative, 
					new InterstitialDismissListener(this)
					);
		
		// An empty or null click URL means no positive button is added. InterstitialLinkListener
		// repeats the same test before it opens anything.
		if(!TextUtils.isEmpty(interstitial.getClickUrl())) {
			builder.setPositiveButton(
				StringRes.interstitial_dialog_positive, 
				new InterstitialLinkListener(this)
			);
		}
		
		return builder.create();
	}
	
	@Override
	public void onPause() {
		// Dismissing before the pause removes the fragment, so the ad is not shown again when the
		// activity resumes.
		this.dismiss();
		super.onPause();
	}
}
