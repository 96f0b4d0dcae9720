package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

import com.dradetia.core.receivers.IntentReceiver;
import com.urbanairship.a_2;
import com.urbanairship.m;
import com.urbanairship.push.d;
import com.urbanairship.push.g;

/**
 * Positive button: sets up push with settings from the owner's skin preferences, then closes the
 * dialog.
 */
class PushMessagingEnableListener implements DialogInterface.OnClickListener {
	
	final PushMessagingDialogFragment owner;
	
	PushMessagingEnableListener(PushMessagingDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
				    				
		m airship = m.a();
		
		if (airship != null && !airship.j()) {		
			// Take off Airship the first time we start up
			
			a_2 airshipConfig = new a_2();
			// Sender and transport have fallbacks. Key and secret are null when the skin does not
			// define them.
			airshipConfig.g = owner.skin.getString("UrbanAirshipSender", "YOUR_GCM_SENDER_ID");
			airshipConfig.h = owner.skin.getString("UrbanAirshipTransport", "gcm");
			airshipConfig.i = true;		
			airshipConfig.a_4 = owner.skin.getString("UrbanAirshipKey", null);
			airshipConfig.b = owner.skin.getString("UrbanAirshipSecret", null);
			airshipConfig.l = false;
			airshipConfig.j = true;
			
			// Passes the Application rather than the activity.
			m.a(owner.getActivity().getApplication(), airshipConfig);
		}
			
		d.d();
		d pushManager = d.b();
		g pushPreferences = pushManager.h();

		pushPreferences.b(true);
		pushPreferences.c(true);
		pushManager.a(IntentReceiver.class);
		
		dialog.cancel();
	}	
}
