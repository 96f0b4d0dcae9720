package com.dradetia.core.tasks;

import android.os.Bundle;

import com.dradetia.core.network.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The plain GETs of the cloud-refresh tasks (weather, ads, updates, HTML pages), through
 * HttpRequester.
 */
final class Downloads {

	private Downloads() {
	}

	/**
	 * The body of url as text, or null unless the server answers 200 (no connection, a missing
	 * file).
	 */
	static String fetchText(String url) {
		Bundle response = new HttpRequester().request(url, null, null, null);
		if (response.getInt(HttpRequester.STATUS_CODE) != HttpURLConnection.HTTP_OK)
			return null;
		return response.getString(HttpRequester.RESPONSE);
	}

	/**
	 * Saves the body of url, byte for byte, as target. It is written to a temporary file next to
	 * target first and renamed when complete, so readers never see half a file and a failure
	 * leaves an older copy in place. False when nothing was saved.
	 */
	static boolean saveToFile(String url, File target) {
		HttpRequester http = new HttpRequester();
		File partial = new File(target.getPath() + ".part");
		try {
			InputStream in = http.openStream(url, null, null, null);
			if (in == null)
				return false;
			OutputStream out = new FileOutputStream(partial);
			try {
				byte[] buffer = new byte[8 * 1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// On Android's file systems rename replaces an existing target in one step.
			return partial.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			http.close();
			partial.delete();
		}
	}
}
