package com.dradetia.core.tasks;

import android.database.Cursor;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.models.Instance;

/**
 * The splash screen's data load. The event data already sits in the prebuilt database, so the
 * work here is to open that database through the content provider off the UI thread, by running
 * the instances query the splash screen makes next. The result is Boolean.TRUE when the query
 * ran and Boolean.FALSE otherwise; the splash screen goes on either way.
 */
public class AsyncTaskBasicLoad extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final Cursor cursor = Instance.queryInstances(EventApplication.getContext());
			if (cursor == null)
				return Boolean.FALSE;
			// getCount runs the query.
			cursor.getCount();
			cursor.close();
			return Boolean.TRUE;
		} catch (Exception e) {
			// The splash screen waits for onPostExecute, so nothing may escape from here.
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}
}
