package com.dradetia.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.activities.callbacks.TaskCallback;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.network.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads a Feedinator feed file into the feeds cache. execute takes the URL and a tag (a Long,
 * may be null): the URL is CloudDirectory + "Feeds/" + a path such as "Feedinator/12/3/" + the
 * file name, and the file is stored as FileUtils.getDirectory(context, "feeds", path, true, true)
 * + the file name, where the screens read it. The file is written under a temporary name and
 * then renamed, so a reader never sees half a file.
 *
 * When done, the callback (may be null, for a prefetch) gets onLoadResult with a
 * TaskCallback.LoadResult carrying the tag (no text), or onStatus with a DownloadStatus when
 * nothing was stored.
 */
public class FeedDownloadTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Why a download stored nothing
	 */
	public enum DownloadStatus {
		/** There is no network */
		NoDataConnection,
		/** The server could not be reached, answered with an error, or the file could not be written */
		Failed
	}

	/** The part of the URL the cache path follows */
	private static final String FEEDS_FOLDER = "Feeds/";

	private final TaskCallback callback;

	/**
	 * Define constructor
	 * @param callback The callback to tell, may be null
	 */
	public FeedDownloadTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpRequester http = new HttpRequester();
		File temp = null;
		try {
			String url = (String) params[0];
			Long tag = params.length > 1 && params[1] instanceof Long ? (Long) params[1] : null;

			Context context = EventApplication.getContext();
			if (!AppUtils.isNetworkAvailable(context)) {
				return DownloadStatus.NoDataConnection;
			}

			int folderStart = url.lastIndexOf(FEEDS_FOLDER);
			int fileStart = url.lastIndexOf('/') + 1;
			String folder = folderStart == -1 ? "" : url.substring(folderStart + FEEDS_FOLDER.length(), fileStart);
			File directory = FileUtils.getDirectory(context, "feeds", folder, true, true);

			InputStream stream = http.openStream(url, null, null, null);
			if (stream == null) {
				return DownloadStatus.Failed;
			}

			temp = File.createTempFile("download", ".tmp", directory);
			FileOutputStream output = new FileOutputStream(temp);
			try {
				byte[] data = new byte[8 * 1024];
				int count;
				while ((count = stream.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.getFD().sync();
			} finally {
				output.close();
				stream.close();
			}

			if (isCancelled() || !temp.renameTo(new File(directory, url.substring(fileStart)))) {
				temp.delete();
				return DownloadStatus.Failed;
			}
			return new TaskCallback.LoadResult(tag, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (temp != null) {
				temp.delete();
			}
			return DownloadStatus.Failed;
		} finally {
			http.close();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback == null) {
			return;
		}
		if (result instanceof TaskCallback.LoadResult) {
			callback.onLoadResult(result);
		} else {
			callback.onStatus(result);
		}
	}
}
