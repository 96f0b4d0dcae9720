/*
 * Once the update service binds, stores its interface on the main activity. If the network is
 * available, it requests the app-update version file from the cloud directory and keeps the
 * returned request index in pendingUpdateIndex.
 */
package com.dradetia.core.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dradetia.core.FeedService;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.models.ComRequest;

class MainServiceConnection implements ServiceConnection {
	final MainActivity activity;

	MainServiceConnection(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.updateStore = FeedService.RemoteServiceStub.asInterface(service);
		try {
			if (AppUtils.isNetworkAvailable(activity)) {
				final StringBuilder updateFilename = new StringBuilder();
				// Example: with testMode on, the name is cloudDirectory followed by
				// android-appupdateversion-test.xml; with it off, it ends in
				// android-appupdateversion.xml.
				updateFilename.append(activity.cloudDirectory).append("android-appupdateversion");
				if (activity.testMode) {
					updateFilename.append("-test");
				} 
				updateFilename.append(".xml");
				activity.pendingUpdateIndex = activity.updateStore.submitRequest(new ComRequest(1, updateFilename.toString()));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Runs even when no request was sent or submitRequest threw, because it sits outside the
		// try block.
		activity.runOnUiThread(activity.closeMenuRunnable);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) { }
}
