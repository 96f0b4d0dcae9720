package com.dradetia.core.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a web form the way a Google spreadsheet form takes it. The parameters are the form's URL
 * followed by the field values in order; the values go as application/x-www-form-urlencoded fields
 * named entry.0.single, entry.1.single, ... (the names such a form gives its fields, in order).
 * <p>
 * The result is the HTTP status as an Integer, or -1 when no answer came (empty or bad URL, no
 * connection, timeout); never null, since callers compare it with 200.
 */
public class FormPostTask extends AsyncTask<Object, Object, Object> {

	private static final String TAG = "FormPostTask";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;

	@Override
	protected Object doInBackground(Object... params) {
		HttpURLConnection connection = null;
		try {
			final StringBuilder form = new StringBuilder();
			for (int i = 1; i < params.length; i++) {
				if (form.length() > 0)
					form.append('&');
				form.append("entry.").append(i - 1).append(".single=");
				form.append(URLEncoder.encode(params[i] != null ? params[i].toString() : "", "UTF-8"));
			}
			final byte[] body = form.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			final OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return Integer.valueOf(connection.getResponseCode());
		} catch (Exception e) {
			Log.w(TAG, "Form not posted to " + (params.length > 0 ? params[0] : null), e);
			return Integer.valueOf(-1);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
