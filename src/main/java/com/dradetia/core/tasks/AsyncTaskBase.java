package com.dradetia.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.dradetia.core.EventApplication;
import com.dradetia.core.database.DatabaseHelper;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a skin zip and installs it. The single parameter is the zip's URL, built by the callers
 * as CloudDirectory + "Skins/&lt;skin&gt;_android_&lt;mdpi|xhdpi&gt;.zip"; the skin name is taken
 * from that file name. The zip is unpacked into skins/&lt;skin&gt;/, and a database inside it is
 * imported as that skin's database.
 * <p>
 * Progress is published as Integer[]: 0 to 100 while downloading, then -1 once copying starts.
 * The result is Boolean.TRUE when the skin is installed and Boolean.FALSE otherwise.
 */
public class AsyncTaskBase extends AsyncTask<Object, Object, Object> {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	@Override
	protected Object doInBackground(Object... params) {
		File zipFile = null;
		try {
			final String url = (String) params[0];
			final Context context = EventApplication.getContext();
			final String skinName = skinNameOf(url);

			zipFile = File.createTempFile("skin", ".zip", context.getCacheDir());
			if (!download(url, zipFile))
				return Boolean.FALSE;

			publishProgress((Object[]) new Integer[] { Integer.valueOf(-1) });
			final File skinHome = new File(FileUtils.getDirectory(context, "skins", false, true), skinName);
			final InputStream in = new FileInputStream(zipFile);
			try {
				if (!AsyncTaskSkinLoad.unzip(in, skinHome))
					return Boolean.FALSE;
			} finally {
				in.close();
			}
			importDatabase(context, skinName, skinHome);
			return Boolean.TRUE;
		} catch (Exception e) {
			// Callers unbox the result, so a failure must still come back as FALSE.
			e.printStackTrace();
			return Boolean.FALSE;
		} finally {
			if (zipFile != null)
				zipFile.delete();
		}
	}

	/**
	 * "http://host/Skins/Gold_android_xhdpi.zip" gives "Gold". A name without "_android_" only
	 * loses its extension.
	 */
	private static String skinNameOf(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		final int end = name.lastIndexOf("_android_");
		if (end > 0)
			return name.substring(0, end);
		final int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Streams the URL into the file, publishing the percentage whenever it changes. The
	 * percentage needs the Content-Length header, so no progress is shown without one.
	 */
	private boolean download(String url, File target) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			final long length = connection.getContentLength();
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(target);
			try {
				final byte[] buffer = new byte[16 * 1024];
				long total = 0;
				int lastPercent = -1;
				int count;
				while ((count = in.read(buffer)) != -1) {
					if (isCancelled())
						return false;
					out.write(buffer, 0, count);
					total += count;
					if (length > 0) {
						final int percent = (int) (total * 100 / length);
						if (percent != lastPercent) {
							lastPercent = percent;
							publishProgress((Object[]) new Integer[] { Integer.valueOf(percent) });
						}
					}
				}
				// A connection cut short is only noticed by comparing with the announced size.
				return length <= 0 || total == length;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * A skin zip may carry the skin's database as "&lt;skin&gt;.sqlite" or "db&lt;skin&gt;" (the
	 * file and raw resource names DatabaseHelper uses). It is imported as that skin's database, its
	 * settings are loaded into the skin's preferences, and it is removed from the skin folder.
	 * DatabaseHelper keeps a database that is already there.
	 */
	private static void importDatabase(Context context, String skinName, File skinHome) throws IOException {
		final File[] candidates = { new File(skinHome, skinName + ".sqlite"), new File(skinHome, "db" + skinName) };
		for (File file : candidates) {
			if (!file.isFile())
				continue;
			final DatabaseHelper helper = new DatabaseHelper(context, skinName);
			final InputStream in = new FileInputStream(file);
			try {
				helper.importDatabase(in);
				// The skin's settings come with its database, as the bundled skin's do at the start.
				AppPreferences.loadSkin(context, skinName);
			} catch (Error e) {
				// importDatabase reports a failed copy as an Error; the skin files stay usable.
				e.printStackTrace();
			} finally {
				in.close();
				helper.close();
			}
			file.delete();
		}
	}
}
