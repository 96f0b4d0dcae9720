/*
 * Sends every URL the map's web view tries to load to MapFragment.handleCommand and returns true,
 * so the web view loads none of them itself.
 */
package com.dradetia.core.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {
	MapFragment owner;

	UrlOverrideClient(MapFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		owner.handleCommand(url);
		return true;
	}
}
