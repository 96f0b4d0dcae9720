/*
 * Shows one image, scaled to the page width, inside a zoomable web view. newInstance stores the
 * URL. onActivityCreated builds the web view in its container and loads a small HTML page that
 * embeds the image. onDestroy removes and destroys the web view and releases the content view.
 */
package com.dradetia.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dradetia.core.AppResources.IdRes;
import com.dradetia.core.AppResources.LayoutRes;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.views.SeedWebView;

public class ImageViewerFragment extends FlurryFragment {

	private String imageUrl;

	private ViewGroup container;
	private SeedWebView webView;

	public static ImageViewerFragment newInstance(String url) {
		ImageViewerFragment viewer = new ImageViewerFragment();
		viewer.setImageUrl(url);
		return viewer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayoutId(LayoutRes.image_fragment);

		View view = inflater.inflate(getLayoutId(), container, false);
		// The view is also kept through setContentView so that onDestroy can release it.
		setContentView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		container = (FrameLayout) getView().findViewById(IdRes.image_fragment_web_container);
		webView = new SeedWebView(getActivity());
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("ImageViewerBackgroundColor",
				"00000000")));
		// An initial scale of 1, with the overview mode and wide viewport set below, starts the
		// page zoomed out to fit. The zoom settings then allow zooming in.
		webView.setInitialScale(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		container.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Escape the URL so it cannot break out of the src attribute
		String image = imageUrl == null ? null : TextUtils.htmlEncode(imageUrl);
		// The CSS rule stretches the image to the page width.
		String data = "<html><head><style type='text/css'> img{width:100%} </style></head><body><img src=\""
				+ image + "\"></body></html>";
		webView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
	}

	@Override
	public void onDestroy() {
		releaseWebView();
		AppUtils.releaseView(getContentView());
		setContentView(null);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	private void releaseWebView() {
		// The web view is taken out of its container before it is destroyed. Nulling the field
		// makes onLowMemory skip it afterwards.
		if (container != null) {
			container.removeAllViews();
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
