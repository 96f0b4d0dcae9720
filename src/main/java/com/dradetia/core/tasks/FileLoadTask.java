package com.dradetia.core.tasks;

import android.os.AsyncTask;

import com.dradetia.core.activities.callbacks.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a cached feed file off the UI thread. execute takes the File and a tag (a Long); the
 * callback (may be null) then gets onLoadResult with a TaskCallback.LoadResult carrying the tag
 * and the file's text (UTF-8), or null text when the file could not be read.
 */
public class FileLoadTask extends AsyncTask<Object, Object, Object> {

	private final TaskCallback callback;

	/**
	 * Define constructor
	 * @param callback The callback to tell, may be null
	 */
	public FileLoadTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Long tag = params.length > 1 && params[1] instanceof Long ? (Long) params[1] : null;
		String text = null;
		try {
			Reader reader = new InputStreamReader(new FileInputStream((File) params[0]), "UTF-8");
			try {
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[8 * 1024];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, count);
				}
				text = sb.toString();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TaskCallback.LoadResult(tag, text);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onLoadResult(result);
		}
	}
}
