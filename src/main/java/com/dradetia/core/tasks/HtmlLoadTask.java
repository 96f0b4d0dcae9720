package com.dradetia.core.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.views.SeedWebView;

import java.io.File;

/**
 * Refreshes the cached copy of an HTML page and shows it. The single parameter is the page's URL
 * (the menu item's Custom value). The page is saved as html/&lt;name&gt;/&lt;file&gt; in the
 * cache root, where &lt;file&gt; is the last part of the URL and &lt;name&gt; that file name
 * without its extension; HTMLViewerActivity shows that copy first when it opens. Only the page
 * itself is stored, not the images or styles it links to.
 * <p>
 * Afterwards the web view shows the new copy, unless its screen has been closed, and the
 * activity's progress indicator, switched on before the task started, is switched off. The
 * result is the saved file, or null when the page could not be fetched.
 */
public class HtmlLoadTask extends AsyncTask<String, Object, File> {

	private final SeedWebView webView;

	private final Context context;

	public HtmlLoadTask(SeedWebView webView) {
		this.webView = webView;
		this.context = webView.getContext();
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			final String url = params[0];
			final String fileName = url.substring(url.lastIndexOf("/") + 1);
			final int dot = fileName.lastIndexOf(".");
			final File cacheDir = FileUtils.getDirectory(context, "html", dot > 0 ? fileName.substring(0, dot) : fileName, true, false);
			final File page = new File(cacheDir, fileName);
			return Downloads.saveToFile(url, page) ? page : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File page) {
		if (context instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) context).setSupportProgressBarIndeterminateVisibility(false);
		}
		// HTMLViewerActivity takes the web view out of its container when it is destroyed.
		if (page != null && webView.getParent() != null) {
			webView.loadUrl(Uri.fromFile(page).toString());
		}
	}
}
