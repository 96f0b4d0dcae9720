/*
 * Loads links followed inside the fragment's WebView in that same view, instead of handing them to
 * another app.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {

    final DataDetailFragment fragment;

    LinkWebViewClient(DataDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return false;
    }
}
