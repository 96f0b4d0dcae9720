/*
 * Stand-in for the Facebook wrapper library's FacebookResponseParser (com.dradetia.facebook.sdk),
 * which is not in the checkout and which no package registry serves. It reads a Graph answer as
 * the callers expect: a JSON object, or a FacebookException carrying the answer's error message.
 */
package com.dradetia.facebook.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookResponseParser {

	private FacebookResponseParser() {
	}

	/** An answer {"error": {"message": ...}} throws that message; text that is no JSON object throws JSONException. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookException {
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookException(error.optString("message", "Unknown error"));
		}
		return json;
	}
}
