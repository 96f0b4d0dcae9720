/*
 * Shows a feed-driven slideshow in a WebView by splicing feed text from a task result into a local
 * HTML template. onCreate derives a feed id from the passed file path and starts a local load
 * (when the file exists) plus a download, then builds the WebView and a cancelable loading dialog.
 * Both tasks report back through the TaskCallback methods. onLoadResult injects the text and the
 * current position into the template, and a download result with status 2 falls back to the local
 * copy. The position survives recreation and is handed back to the caller when Back is pressed.
 */
package com.dradetia.core.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.TaskCallback;
import com.dradetia.core.tasks.FeedDownloadTask;
import com.dradetia.core.tasks.FileLoadTask;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FeedinatorSlideShowActivity extends BaseFragmentActivity implements TaskCallback {

	private File slideshowDir;
	private SeedWebView webView;
	private FrameLayout browserContainer;
	private ProgressDialog loadingDialog;
	private String feedFileName;
	private String feedId;
	private int position;
	private boolean useDescription;
	
	/**
	 * Cancel listener built around this activity; it is attached to the loading dialog at the end
	 * of onCreate.
	 */
	DialogInterface.OnCancelListener cancelListener = new FeedinatorSlideShowCancelListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("Slideshow");
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutRes.slideshow);

		Bundle extras = getIntent().getExtras();
		String filePath = extras.getString("com.dradetia.fileuri");
		// Takes the text from just after the last "feeds" through the last slash, so both slashes
		// are kept: ".../feeds/abc/feed.json" gives "/abc/". That form is concatenated as-is into
		// the download URL.
		feedId = filePath.substring(filePath.lastIndexOf("feeds") + 5, filePath.lastIndexOf("/") + 1);
		feedFileName = "feed.json";
		
		// When a cached file exists, it is loaded with this activity as callback and the download
		// is started with a null callback target. Otherwise the download reports here, and its
		// status 2 result triggers the local load.
		if (loadCachedFeed(filePath)) {
			loadFeed(feedId, feedFileName, null, Long.valueOf(2L));
		}
		else {
			loadFeed(feedId, feedFileName, this, Long.valueOf(2L));
		}
		
		useDescription = extras.getBoolean("com.dradetia.use_desc", false);
		position = extras.getInt("com.dradetia.slideshow_position", 0);
		
		if (savedInstanceState != null) {
			// A position saved by a previous instance overrides the one passed in the intent.
			position = savedInstanceState.getInt("currentPosition", position);
		}
		
		setRootView(findViewById(AppResources.IdRes.slideshow_layout_root));
		
		slideshowDir = FileUtils.getDirectory(this, "slideshow", true, false);
		
		browserContainer = (FrameLayout) findViewById(AppResources.IdRes.slideshow_browser);
		webView = new SeedWebView(this);
		FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewParams);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setInitialScale(0);
		webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
		webView.addJavascriptInterface(new SlideshowJsBridge(), "androidSlideshow");
		browserContainer.addView(webView);
		browserContainer.setVisibility(View.VISIBLE);
		
		// Indeterminate, cancelable dialog with an empty title; onLoadResult dismisses it when a
		// status 1 result arrives.
		loadingDialog = ProgressDialog.show(this, "", "Loading...", true, true);
		loadingDialog.setOnCancelListener(cancelListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is detached from its container before destroy() is called on it.
		if (browserContainer != null)
			browserContainer.removeAllViews();
		
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
		}
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("currentPosition", position);
	}
	
	protected ProgressDialog getLoadingDialog() {
		return loadingDialog;
	}
	
	protected File getSlideshowDir() {
		return slideshowDir;
	}
	
	protected SeedWebView getWebView() {
		return webView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// Returns the position under the same extra key the intent supplied it with, so the
			// caller can resume from it.
			intent.putExtra("com.dradetia.slideshow_position", position);
			setResult(Activity.RESULT_OK, intent);
			finish();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Javascript bridge for the slideshow page.
	 */
	final class SlideshowJsBridge {
		
	}
	
	/**
	 * Returns true when the file exists, after starting a load; that load reads from the feeds
	 * directory by feed id and file name, not from filePath itself.
	 */
	private Boolean loadCachedFeed(String filePath) {
		Boolean result = false;
		File feedFilePath = new File(filePath);
		if (feedFilePath.exists()) {
			loadFeed(feedId, feedFileName, this, Long.valueOf(1L));
			result = true;
		}
		return result;
	}
	
	/**
	 * fileLoc selects the source. 1 loads the named file from the feed's local directory if it is
	 * there. 2 downloads from the "CloudDirectory" preference + "Feeds" + feed id + name, e.g.
	 * base + "Feeds/abc/feed.json". Any other value starts nothing. Both type arguments are cast
	 * to String.
	 */
	public <T> void loadFeed(T feedId, T 
passphrase, TaskCallback callbackTarget, Long fileLoc) {
		if (fileLoc.longValue() == 1L) {
			File dir = FileUtils.getDirectory(this, "feeds", (String) feedId, true, true);
			File file = new File(dir, (String) passphrase);
			if (file.exists())
				new FileLoadTask(callbackTarget).execute(file, fileLoc);
		} else if (fileLoc.longValue() == 2L) {
			new FeedDownloadTask(callbackTarget).execute(this.getPrefs().getString("CloudDirectory", "") + "Feeds" + (String) feedId + (String) passphrase, fileLoc);
		}
	}
	
	@Override
	public <T> void onStatus(T result) {
		if (result == FeedDownloadTask.DownloadStatus.NoDataConnection)
			AppUtils.showNoNetworkDialog(this);
	}
	
	@Override
	public <T> void onLoadResult(T result2) {
		LoadResult result = (LoadResult) result2;
		// Status 1 carries the feed text, which is used as script for the page.
		if (result.status == 1L) {
			String javascript = result.text;
			try {
				if (!StringUtils.isEmpty(javascript)) {
					String filename = new StringBuilder(getSlideshowDir().getPath()).append("/slideshow.html").toString();
					BufferedReader br = null;
					try {
						FileReader fileIn = new FileReader(filename);
						br = new BufferedReader(fileIn);
						StringBuilder sb = new StringBuilder();
						
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append('\n');
						}
						
						// Lines are re-joined with '\n' so the template's layout survives. Only
						// the first "%%javascript%%" marker, which is 14 characters long, is
						// replaced.
						int javascriptIndex = sb.indexOf("%%javascript%%");
						String javascriptFormat = "slideshowPosition = %1$s;";
						// Appends the position after the feed text; position 3 adds
						// "slideshowPosition = 3;".
						javascript += String.format(javascriptFormat, position);

						if (javascriptIndex != -1) {
							sb.replace(javascriptIndex, javascriptIndex + 14, javascript);
						}
						
						// The base URL points at the slideshow directory, so relative paths in the
						// template resolve there.
						getWebView().loadDataWithBaseURL("file:///" + getSlideshowDir().getPath() + "/", sb.toString(), "text/html", "UTF-8", null);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					finally {
						if (br != null) {
							try {
								br.close();
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// Reached for every status 1 result, including empty text or a failed template
				// read, so the dialog never stays up after one.
				if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
		} else if (result.status == 2L) {
			// Status 2 falls back to reading the cached copy from disk, with this activity as
			// callback.
			loadFeed(feedId, feedFileName, this, Long.valueOf(1L));
		}
	}

}
