/*
 * Connects MenuFragment to its bound service: it wraps the binder as a FeedService interface,
 * stores it in updateService and, if the fragment is still attached, posts its runnable to the UI
 * thread.
 */
package com.dradetia.core.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dradetia.core.FeedService;

class UpdateServiceConnection implements ServiceConnection
{
	final MenuFragment menuFragment;
	
	UpdateServiceConnection(MenuFragment m)
	{
		menuFragment = m;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) 
	{
		menuFragment.updateService = FeedService.RemoteServiceStub.asInterface(service);
		
		if(menuFragment.getActivity() != null)
			menuFragment.getActivity().runOnUiThread(menuFragment.uiUpdateRunnable);
	}

	/**
	 * On disconnect updateService keeps its old reference.
	 */
	public void onServiceDisconnected(ComponentName className) {	}	
}
