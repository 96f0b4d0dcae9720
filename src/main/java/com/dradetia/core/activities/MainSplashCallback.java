/*
 * After an instance is picked, loads every feed and builds the sliding menu. It then brings
 * analytics and push notification tags in line with the new instance. Analytics tracking only
 * starts when a GoogleAnalyticsAPIKey preference is set. The push step is wrapped so that any
 * failure there is printed instead of escaping the callback.
 */
package com.dradetia.core.activities;

import android.os.RemoteException;

import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Instance;

import java.util.HashSet;
import java.util.Set;

class MainSplashCallback implements InstancePickerDialog.InstancePickListener {
	final MainActivity activity;

	MainSplashCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInstancePicked(Instance instance) {
		activity.loadAllFeeds();
		activity.setupSlidingMenu();
		
        // Pending analytics hits are dispatched before tracking is started for the picked
        // instance.
        com.google.analytics.tracking.android.EasyTracker.getInstance().dispatch();
    	final String analyticsKey = activity.getPrefs().getString("GoogleAnalyticsAPIKey", 
    			null);
    	if(!StringUtils.isEmpty(analyticsKey)) {
    		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(activity, analyticsKey, 
    				Instance.getSelectedInstanceId(activity.getPrefs()));
    	}
        
        // update urban airship push tag
		try {
	        // If shared() returns null, push tagging is skipped entirely.
	        if(com.urbanairship.push.PushManager.shared() != null) {
	            final String instanceName = Instance.getSelectedInstanceName(activity.getPrefs())
	            	.toLowerCase();
	            // The tag set holds only the lower-cased instance name. For example, an instance
	            // named "City News" yields the single tag "city news".
	            final Set<String> tags = new HashSet<String>();
	            tags.add(instanceName);
	            final com.urbanairship.push.PushPreferences pushSettings = com.urbanairship.push.PushManager.shared().getPreferences();
	            pushSettings.setTags(tags);
	            // The instance name is sent to the update store only when push is enabled.
	            if(pushSettings.isPushEnabled()) {
	            	try {
	            		activity.updateStore.submitRequest(new ComRequest(
	            				17,
	            				instanceName));
	            	} catch (RemoteException e) {
	            		e.printStackTrace();
	            	}
	            }
	        }
		} catch(ExceptionInInitializerError eiie) {
			eiie.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		} catch(NoClassDefFoundError ncdfe) {
			ncdfe.printStackTrace();
		}
	}
}
