/*
 * Web chrome client for the map fragment's web view that turns JavaScript prompts into commands
 * and logs console messages and alerts. Prompts starting with "debug" are only logged. Any other
 * prompt goes to handleCommand only if more than 800 ms have passed since the previous such
 * prompt. The fragment's startTime is updated on every such prompt, even one that was skipped.
 */
package com.dradetia.core.fragments;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DebugChromeClient extends WebChromeClient {
	MapFragment owner;

	DebugChromeClient(MapFragment owner) {
		this.owner = owner;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (message.startsWith("debug")) {
			Log.e("ROBIN PROMPT", message);
			// Returning true means this client handles the prompt, so confirm must be called here
			// or the script's prompt call never returns.
			result.confirm();
		} else {
			final long then = System.currentTimeMillis();
			// Example: prompts at 0, 500 and 1400 ms after an old startTime; the first runs, the
			// second is dropped (500 is not over 800), and the third runs (900 is over 800).
			if (then - owner.startTime > 800) {
				Log.e("TEST", "Proceeding...");
				owner.handleCommand(message);
			}
			owner.startTime = then;
			result.confirm();
		}
		return true;
	}

	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Grants location access to the requesting origin without retaining the grant, so the next
		// request prompts again.
		callback.invoke(origin, true, false);
	}

	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.e("ROBIN TIME", consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		Log.e("ROBIN ALERT", message);
		return super.onJsAlert(view, url, message, result);
	}
}
