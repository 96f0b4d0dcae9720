package com.dradetia.core.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.core.network.HttpRequester;

/**
 * Signs in to the web-sync account. The parameters are the account URL, the user name and the
 * password; the URL is fetched with them as Basic authentication, and the answer is XML naming the
 * user's id. The result is that id as a String, or null when the sign-in failed (no answer, a
 * status other than 200, or no &lt;id&gt; in the answer).
 */
public class UserAuthTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		try {
			final HttpRequester http = new HttpRequester();
			final Bundle answer = http.request((String) params[0], (String) params[1], (String) params[2], null);
			if (answer.getInt(HttpRequester.STATUS_CODE) != 200)
				return null;
			final String response = answer.getString(HttpRequester.RESPONSE);
			final int start = response.indexOf("<id>");
			final int end = response.indexOf("</id>", start);
			if (start == -1 || end == -1)
				return null;
			return response.substring(start + 4, end).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
