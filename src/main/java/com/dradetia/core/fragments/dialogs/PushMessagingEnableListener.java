/*
 * Turns push messaging on when the user accepts the prompt. If the shared Airship is not yet
 * flying, it starts it with settings from the owner's skin preferences. It then enables push with
 * sound and vibration and registers IntentReceiver for incoming pushes.
 */
package com.dradetia.core.fragments.dialogs;

import android.content.DialogInterface;

import com.dradetia.core.receivers.IntentReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

class PushMessagingEnableListener implements DialogInterface.OnClickListener {
	
	final PushMessagingDialogFragment owner;
	
	PushMessagingEnableListener(PushMessagingDialogFragment dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
				    				
		UAirship airship = UAirship.shared();
		
		// takeOff runs only when a shared instance exists and is not already flying, so a repeated
		// tap does not start it a second time.
		if (airship != null && !airship.isFlying()) {		
			// Take off Airship the first time we start up
			
			AirshipConfigOptions airshipConfig = new AirshipConfigOptions();
			airshipConfig.gcmSender = owner.skin.getString("UrbanAirshipSender", "YOUR_GCM_SENDER_ID");
			airshipConfig.transport = owner.skin.getString("UrbanAirshipTransport", "gcm");
			airshipConfig.inProduction = true;		
			// The key and the secret default to null when the skin has no such entry.
			airshipConfig.productionAppKey = owner.skin.getString("UrbanAirshipKey", null);
			airshipConfig.productionAppSecret = owner.skin.getString("UrbanAirshipSecret", null);
			airshipConfig.iapEnabled = false;
			airshipConfig.pushServiceEnabled = true;
			
			UAirship.takeOff(owner.getActivity().getApplication(), airshipConfig);
		}
			
		PushManager.enablePush();
		PushManager pushManager = PushManager.shared();
		PushPreferences pushPreferences = pushManager.getPreferences();

		pushPreferences.setSoundEnabled(true);
		pushPreferences.setVibrateEnabled(true);
		pushManager.setIntentReceiver(IntentReceiver.class);
		
		dialog.cancel();
	}	
}
