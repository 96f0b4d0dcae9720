package com.dradetia.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetia.core.amazon.AmazonClientManager;
import com.dradetia.core.amazon.DynamoDBManager;
import com.dradetia.core.amazon.UserDataRequest;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;

/**
 * Carries user data changes (UserDataRequest parameters) to the cloud UserData table. The local
 * database has already been updated by the caller, so nothing is written here. Without a network
 * or without cloud keys in the skin settings the changes are dropped. The result is always null.
 */
public class DataSyncTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = "DataSyncTask";

	private final Context context;
	private final AmazonClientManager clientManager;

	public DataSyncTask(Context context) {
		this.context = context.getApplicationContext();
		this.clientManager = new AmazonClientManager(AppPreferences.getInstance(context));
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			if (!AppUtils.isNetworkAvailable(context) || clientManager.ddb() == null) {
				return null;
			}
			for (Object param : params) {
				UserDataRequest request = (UserDataRequest) param;
				switch (request.getAction()) {
				case SET_USER_DATA:
					DynamoDBManager.saveUserData(clientManager, request.getUserData());
					break;
				}
			}
		} catch (Exception e) {
			// Service errors were handled by the manager; anything else (no connection) only loses
			// this change in the cloud.
			Log.w(TAG, "User data not synced", e);
		}
		return null;
	}
}
