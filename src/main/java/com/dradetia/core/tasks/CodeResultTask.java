package com.dradetia.core.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dradetia.core.network.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts an XML payload to a web-sync URL: the parameters are the URL and the payload (as built by
 * StringResultTask). The result is the HTTP status, or -1 when no answer came; never null, since
 * the caller compares it with HTTP_OK.
 */
public class CodeResultTask extends AsyncTask<String, Void, Integer> {

	private static final String TAG = "CodeResultTask";

	@Override
	protected Integer doInBackground(String... params) {
		try {
			Map<String, String> body = new HashMap<String, String>();
			body.put("body", params[1]);
			Bundle answer = new HttpRequester().postJson("application/xml", params[0], null, null, null, body);
			int status = answer.getInt(HttpRequester.STATUS_CODE);
			return Integer.valueOf(status == HttpRequester.NO_RESPONSE ? -1 : status);
		} catch (Exception e) {
			Log.w(TAG, "Payload not posted", e);
			return Integer.valueOf(-1);
		}
	}
}
