package com.dradetia.core.tasks;

import android.os.AsyncTask;

/**
 * Hands its first parameter straight back, so onPostExecute gets the same object a step later on
 * the UI thread. Callers pass an Intent and launch it there.
 */
public class PassThroughTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		// No parameter gives null, which the callers' casts pass through.
		return params != null && params.length > 0 ? params[0] : null;
	}
}
