/*
 * Stand-in for the Facebook wrapper library's FacebookRequest (com.dradetia.facebook.sdk), which is
 * not in the checkout and which no package registry serves. Nothing goes over the network: a Graph
 * request is kept on the device instead, in the app's files directory under facebook/ (a text file
 * with the path, the method and the text parameters, plus one file per binary parameter such as a
 * posted picture) and logged under the tag "Facebook"; the answer is the one Graph would give, with
 * a made-up id. Like the real library it works on its own thread and answers the callback there.
 * Only the members the project calls are here.
 */
package com.dradetia.facebook.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetia.core.EventApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FacebookRequest {

	private final FacebookSession session;

	public FacebookRequest(FacebookSession session) {
		this.session = session;
	}

	/** Logs the session out, then answers "true". */
	public void execute(final Context context, final RequestCallback callback) {
		new Thread("Facebook logout") {
			@Override
			public void run() {
				session.close();
				Log.i(FacebookSession.TAG, "Signed out (stand-in)");
				callback.onComplete("true", null);
			}
		}.start();
	}

	/**
	 * Sends a Graph request: here it is kept as described above. Without an open session the answer
	 * is Graph's error object.
	 */
	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestCallback callback, final Object state) {
		new Thread("Facebook request") {
			@Override
			public void run() {
				try {
					if (!session.isOpened()) {
						callback.onComplete(errorAnswer("An active access token must be used."), state);
						return;
					}
					String id = "local_" + System.currentTimeMillis();
					keep(id, graphPath, params, httpMethod);
					callback.onComplete(new JSONObject().put("id", id).toString(), state);
				} catch (FileNotFoundException e) {
					callback.logFileError(e, state);
				} catch (IOException e) {
					callback.logIoError(e, state);
				} catch (Exception e) {
					callback.logError(new FacebookError(String.valueOf(e.getMessage())), state);
				}
			}
		}.start();
	}

	/** Writes facebook/&lt;id&gt;.txt and a file per byte[] parameter, and logs where. */
	private static void keep(String id, String graphPath, Bundle params, String httpMethod) throws IOException {
		Context context = EventApplication.getContext();
		File dir = new File(context.getFilesDir(), "facebook");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		StringBuilder text = new StringBuilder();
		text.append(httpMethod).append(' ').append(graphPath).append('\n');
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value instanceof byte[]) {
				byte[] data = (byte[]) value;
				// PNG files start with 0x89 'P'; everything else the app posts is JPEG.
				boolean png = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
				File file = new File(dir, id + "-" + key + (png ? ".png" : ".jpg"));
				write(file, data);
				text.append(key).append(": ").append(file.getName()).append('\n');
			} else {
				text.append(key).append(": ").append(value).append('\n');
			}
		}
		File post = new File(dir, id + ".txt");
		write(post, text.toString().getBytes("UTF-8"));
		Log.i(FacebookSession.TAG, httpMethod + " " + graphPath + " kept in " + post + " (stand-in)");
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static String errorAnswer(String message) throws Exception {
		return new JSONObject().put("error",
				new JSONObject().put("message", message).put("type", "OAuthException")).toString();
	}

	/** The answer to a request, or what went wrong. */
	public interface RequestCallback {
		void onComplete(String response, Object state);

		void logError(FacebookError error, Object state);

		void logFileError(FileNotFoundException error, Object state);

		void logIoError(IOException error, Object state);

		void logUrlError(MalformedURLException error, Object state);
	}
}
