/*
 * Handles link navigation in a WebView by loading each requested URL into the same view and
 * returning false.
 */
package com.dradetia.core.fragments;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InlineWebViewClient extends WebViewClient {
    final DataDetailFragment fragment;

    @Override
    public boolean shouldOverrideUrlLoading(WebView loader, String url) {
        loader.loadUrl(url);
        return false;
    }

    InlineWebViewClient(DataDetailFragment fragment) {
        this.fragment = fragment;
    }
}
