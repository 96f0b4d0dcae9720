package com.dradetia.core.activities;

import android.view.View;

import com.dradetia.core.activities.callbacks.DialogCallback;

import java.io.UnsupportedEncodingException;

class ScavengerRegisterCallback implements DialogCallback {
	
	final ScavengerRegisterActivity activity;

	ScavengerRegisterCallback(ScavengerRegisterActivity scavengerRegisterActivity) {
		activity = scavengerRegisterActivity;	
	}
	
	@Override
	public void onItemSelected(int position) {
		// no implementation required
	}

	@Override
	public void onSelectedIndex(int index) {
		// no implementation required
	}

	@Override
	public void onToggle(boolean enabled) {
		// no implementation required
	}

	@Override
	public void onRatingChanged(long id, long value, boolean fromTablet) {
		// no implementation required		
	}

	@Override
	public void onDialogPositiveSelected(View view) {
		// no implementation required
	}

	@Override
	public void onDialogNegativeSelected(View view) {
		// no implementation required
	}

	@Override
	public void onDismiss() {
		// no implementation required
	}

	@Override
	public void onEventSaved(long id,
			long rating,
			long date,
			String type,
			String time,
			String notes,
			boolean plot) {
		// no implementation required			
	}

	/**
	 * Every known mode uploads the score; an encoding failure while e-mailing is only logged and
	 * does not stop the upload. An unknown value does neither.
	 */
	@Override
	public void onConfirm() {
		// 1: upload only, 2: also e-mail when no network is available, 3: always e-mail as well
		int emailResults = activity.getPrefs().getInt("ScavEmailResults", 1);
    	if (emailResults == 1) {
    		activity.uploadScoreToSheet();        		
    	} else if (emailResults == 2) {
    		if (!activity.isNetworkAvailable()) {
				try {
					activity.sendSubmissionEmail();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();							
				}
        	}
    		activity.uploadScoreToSheet();
    	} else if (emailResults == 3) {
			try {
				activity.sendSubmissionEmail();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();							
			}
    		activity.uploadScoreToSheet();
    	}
		// The register screen closes whatever mode was chosen.
		activity.finish();
	}

}
