/*
 * Displays a page in a SeedWebView that is created in code and added to the html_viewer_browser
 * container. onCreate derives a cache directory and file name from the URL. Each onResume loads
 * the cached file when it exists, then runs HtmlLoadTask on the same view if the network is up.
 * onLowMemory frees the view's memory, and onDestroy detaches and destroys it.
 */
package com.dradetia.core.activities;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.tasks.HtmlLoadTask;
import com.dradetia.core.views.SeedWebView;

import java.io.File;

/**
 * Shows the page named by com.dradetia.url. A cached copy is shown first if one exists, then the
 * page is loaded over the network when a connection is available.
 */
public class HTMLViewerActivity extends BaseFragmentActivity
{
	private String		url;
	private SeedWebView	webView;
	private File		cacheDir;
	private FrameLayout	webContainer;
	private String		fileName;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setScreenName("Local HTML");

		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.html_viewer);

		String pageTitle = "";

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if(bundle.getString("com.dradetia.pagetitle") != null)
			{
				pageTitle = bundle.getString("com.dradetia.pagetitle");
			}

			// url stays null without extras, and the substring calls below need it, so the
			// com.dradetia.url extra is required.
			this.url = bundle.getString("com.dradetia.url");
		}

		Resources res = getResources();
		View layout = findViewById(AppResources.IdRes.html_viewer_layout_root);

		layout.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png")));

		setRootView(layout);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles))
		{
		    getSupportActionBar().setTitle(pageTitle);
	        setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF40FF00")));
		}
		else
		{
		    getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// For a URL ending in /pages/about.html, fileName is "about.html" and the cache directory
		// is named "about". A file name without a dot makes lastIndexOf return -1, and the
		// substring call throws.
		fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		cacheDir = FileUtils.getDirectory(this, "html",
											fileName.substring(0, fileName.lastIndexOf(".")),
											true,
											false);

		webContainer = (FrameLayout) findViewById(AppResources.IdRes.html_viewer_browser);
		webView = new SeedWebView(this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// An initial scale of 0 leaves the starting zoom to the WebView default.
		webView.setInitialScale(0);

		webView.setBackgroundColor(ColorUtils.parseColor(getPreferences().getString("WebViewColor", "00000000")));

		webContainer.addView(webView);
		webContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// This runs on every resume, so returning to the activity loads the page again.
		StringBuilder path = new StringBuilder(cacheDir.getPath())
			.append("/")
			.append(fileName);

		File cacheFile = new File(path.toString());

		// show the cached copy first, if any
		if(cacheFile.exists())
		{
			path.insert(0, "file:///");
			webView.loadUrl(path.toString());
		}

		loadHtml();
	}

	@Override
	protected void onDestroy()
	{
		// The view is removed from its container before it is destroyed and its reference dropped.
		if(webContainer != null)
		{
			webContainer.removeAllViews();
		}

		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}

		AppUtils.releaseView(getRootView());
		setRootView(null);

		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		if (webView != null)
		{
			// Passing false clears only the in-memory cache and keeps the WebView's disk cache
			// files.
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	private void loadHtml()
	{
		// Without a network only the cached copy, if any, is shown, and the progress spinner is
		// never turned on.
		if(AppUtils.isNetworkAvailable(this))
		{
			setSupportProgressBarIndeterminateVisibility(true);
			new HtmlLoadTask(webView).execute(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				result = true;
				break;
		}

		return result;
	}

}
