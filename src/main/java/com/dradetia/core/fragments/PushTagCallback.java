/*
 * When an instance is picked, sets this version's menu-hint flag if it is unset. It then replaces
 * the push tags with the lowercased instance name and, if push is enabled, sends a ComRequest with
 * code 17 and that name through the bound update service.
 */
package com.dradetia.core.fragments;

import android.os.RemoteException;

import com.dradetia.core.fragments.dialogs.InstancePickerDialog;
import com.dradetia.core.models.ComRequest;
import com.dradetia.core.models.Instance;

import java.util.HashSet;
import java.util.Set;

class PushTagCallback implements InstancePickerDialog.InstancePickListener
{
	final MenuFragment menuFragment;
	
	PushTagCallback(MenuFragment m)
	{
		menuFragment = m;
	}
	public void onInstancePicked(Instance instance) 
	{
		if(!menuFragment.getPrefs().getBoolean("menu_hint_has_been_shown_for_" + menuFragment.getAppVersion(), false))
		{
			menuFragment.markMenuHintShown();
		}
		
		try
		{
			// The push library's static setup can throw ExceptionInInitializerError, and that is
			// caught below so picking an instance still completes.
			if(com.urbanairship.push.PushManager.shared() != null)
			{
				Set<String> tags = new HashSet<String>();
				tags.add(menuFragment.getInstanceName().toLowerCase());
				
				com.urbanairship.push.PushPreferences tagGroup = com.urbanairship.push.PushManager.shared().getPreferences();
				tagGroup.setTags(tags);
				
				if(tagGroup.isPushEnabled())
				{
					try
					{
						menuFragment.updateService.submitRequest(new ComRequest(17, menuFragment.getInstanceName().toLowerCase()));
					}
					catch(RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch(ExceptionInInitializerError e)
		{
			e.printStackTrace();
		}
	}
	
}
