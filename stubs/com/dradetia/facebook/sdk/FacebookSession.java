/*
 * Stand-in for the Facebook wrapper library's FacebookSession (com.dradetia.facebook.sdk), which is
 * not in the checkout and which no package registry serves. It never contacts Facebook: open()
 * signs in at once with a token made up here, and FacebookRequest's logout closes the session
 * again. The token and its expiry are kept only in this object; the app saves and restores them
 * (FacebookAuthorizer). Only the members the project calls are here.
 */
package com.dradetia.facebook.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class FacebookSession {

	static final String TAG = "Facebook";

	private final String appId;
	private String accessToken;
	/** When the token runs out, in milliseconds since the epoch; 0 means never. */
	private long accessExpires;

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	/** Signed in: a token is held and it has not run out. */
	public boolean isOpened() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in. The real library would show Facebook's login and answer through
	 * handleActivityResult under requestCode; here the login succeeds at once.
	 */
	public void open(Activity activity, String[] permissions, int requestCode, ResultCallback callback) {
		open(activity, permissions, callback);
	}

	/** Signs in with a local token that never runs out, and hands it to callback.onSuccess. */
	public void open(Activity activity, String[] permissions, ResultCallback callback) {
		accessToken = "local-" + UUID.randomUUID();
		accessExpires = 0;
		Log.i(TAG, "Signed in to app " + appId + " (stand-in, permissions " + Arrays.toString(permissions) + ")");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		callback.onSuccess(values);
	}

	/** The stand-in starts no login screen, so there is never a result to take. */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Forgets the token: the session is closed. */
	void close() {
		accessToken = null;
		accessExpires = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** The outcome of open(). */
	public interface ResultCallback {
		void onSuccess(Bundle values);

		void onCancel();

		void onFacebookError(FacebookError error);

		void onLoginError(FacebookException error);
	}
}
