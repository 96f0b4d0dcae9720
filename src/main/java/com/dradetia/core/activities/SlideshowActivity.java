/*
 * Displays an HTML slideshow in a WebView. onCreate reads the link and a start position, builds
 * the view and shows a cancelable loading dialog. Each onResume, when the network is available,
 * runs the load task on a Feed wrapping the link. The task's string result is inserted into a
 * local slideshow.html template at its %%javascript%% marker, together with a statement that sets
 * slideshowPosition, and the page is loaded with the slideshow directory as base URL. The position
 * survives recreation through the saved state and goes back to the caller as the result when Back
 * is pressed.
 */
package com.dradetia.core.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.tasks.FeedTask;
import com.dradetia.core.fragments.dialogs.NoNetworkDialogFragment;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.models.Feed;
import com.dradetia.core.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SlideshowActivity extends BaseFragmentActivity {
	/**
	 * Built with this activity and attached to loadingDialog in onCreate, so cancelling the
	 * loading dialog reaches it.
	 */
	DialogInterface.OnCancelListener cancelListener = new SlideshowCancelListener(this);

	private String slideshowLink;
	private boolean useDescription;
	private int slideshowPosition;

	private FrameLayout slideshowContainer;

	private ProgressDialog loadingDialog;

	private SeedWebView slideshowView;

	private File slideshowDir;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("Slideshow");
		super.onCreate(savedInstanceState);
		setContentView(com.dradetia.core.AppResources.LayoutRes.slideshow);

		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras; getExtras() is dereferenced without a null
		// check.
		slideshowLink = extras.getString("com.dradetia.link");
		useDescription = extras.getBoolean(
				"com.dradetia.use_desc", false);
		slideshowPosition = extras.getInt("com.dradetia.slideshow_position", 0);

		// A saved position overrides the extra. If the saved bundle lacks the key, the value from
		// the extra is kept.
		if (savedInstanceState != null) {
			slideshowPosition = savedInstanceState.getInt("currentPosition",
					slideshowPosition);
		}

		setRootView(findViewById(com.dradetia.core.AppResources.IdRes.slideshow_layout_root));

		slideshowDir = FileUtils.getDirectory(this, "slideshow", true, false);

		slideshowContainer = (FrameLayout) findViewById(com.dradetia.core.AppResources.IdRes.slideshow_browser);

		slideshowView = new SeedWebView(this);

		FrameLayout.LayoutParams slideshowParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		slideshowView.setLayoutParams(slideshowParams);

		WebSettings settings = slideshowView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);

		// A scale of 0 leaves the initial zoom to the WebView's default.
		slideshowView.setInitialScale(0);
		slideshowView.setBackgroundColor(ColorUtils.parseColor("00000000"));

		// Page scripts see this object as "androidSlideshow"; the bridge class has no methods.
		slideshowView.addJavascriptInterface(new AndroidSlideshowBridge(),
				"androidSlideshow");

		slideshowContainer.addView(slideshowView);
		slideshowContainer.setVisibility(View.VISIBLE);

		// Shown before any loading starts. onSlideshowLoaded dismisses it, and cancelling it runs
		// cancelListener.
		loadingDialog = ProgressDialog.show(this, "", "Loading...", true, true);
		loadingDialog.setOnCancelListener(cancelListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The check runs on every resume, so the slideshow is fetched and reloaded each time the
		// activity returns, or the no-network dialog is shown again.
		if (!AppUtils.isNetworkAvailable(this)) {
			// Need to verify that network is available before doing anything
			// that requires it.
			NoNetworkDialogFragment.newInstance().show(getSupportFragmentManager(),
					"dialog");
		} else {
			// Wraps the link in a Feed with -1 values and a fixed name so it can be passed to the
			// load task.
			Feed slideshowFeed = new Feed(-1, "name", slideshowLink, -1);
			createLoadTask().execute(slideshowFeed);
		}
	}

	@Override
	protected void onDestroy() {
		if (slideshowContainer != null) {
			slideshowContainer.removeAllViews();
		}

		if (slideshowView != null) {
			slideshowView.destroy();
			slideshowView = null;
		}

		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if (slideshowView != null) {
			slideshowView.clearCache(false);
			slideshowView.freeMemory();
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
	public void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);
		// Stores the position under the key that onCreate reads back.
		save.putInt("currentPosition", slideshowPosition);
	}

	final class AndroidSlideshowBridge {
	}

	protected class SlideshowLoadTask extends FeedTask {
		@Override
		protected void onPostExecute(Object obj) {
			onSlideshowLoaded((String) obj);
		}

		protected void onSlideshowLoaded(String slideshowScript) {
			try {
				// An empty or null result skips the template entirely, but the loading dialog is
				// still dismissed below.
				if (!StringUtils.isEmpty(slideshowScript)) {
					StringBuilder pathBuilder = new StringBuilder(
							getSlideshowDir().getPath());
					pathBuilder.append("/slideshow.html");

					FileReader slideshowReader = null;
					try {
						slideshowReader = new FileReader(pathBuilder.toString());

						BufferedReader reader = new BufferedReader(slideshowReader);
						StringBuilder slideshowBuilder = new StringBuilder();
						String line;

						while ((line = reader.readLine()) != null) {
							slideshowBuilder.append(line);
							slideshowBuilder.append('\n');
						}

						// Only the first marker is replaced. Its length is 14 ("%%" + "javascript"
						// + "%%"), which sets the end index. With position 3, the marker becomes
						// the loaded script followed by "slideshowPosition = 3;". If there is no
						// marker, the template loads unchanged.
						int placeIndex = slideshowBuilder.indexOf("%%javascript%%");
						// Now we need to add any js that the template needs.

						String placePattern = "slideshowPosition = %1$s;";
						String placeScript = String.format(placePattern,
								slideshowPosition);

						if (placeIndex != -1) {
							slideshowBuilder.replace(placeIndex, placeIndex + 14,
									new StringBuilder(slideshowScript).append(placeScript).toString());
						}

						// The base URL is the slideshow directory with a trailing slash, so
						// relative references in the template resolve to files there.
						StringBuilder urlBuilder = new StringBuilder("file:///");
						urlBuilder.append(getSlideshowDir().getPath());
						urlBuilder.append("/");

						getSlideshowView().loadDataWithBaseURL(urlBuilder.toString(),
								slideshowBuilder.toString(), "text/html", "UTF-8",
								null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (slideshowReader != null) {
							try {
								slideshowReader.close();
							} catch (Exception closeException) {
								closeException.printStackTrace();
							}
						}
					}
				}

				if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always returns RESULT_OK with the current position, under the same extra key
			// that onCreate reads; every other key goes to the base class.
			Intent intent = new Intent();
			intent.putExtra("com.dradetia.slideshow_position",
					slideshowPosition);
			setResult(RESULT_OK, intent);

			finish();

			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Protected, so a subclass can supply a different FeedTask; onResume always obtains its task
	 * through this method.
	 */
	protected FeedTask createLoadTask() {
		return new SlideshowLoadTask();
	}

	protected ProgressDialog getLoadingDialog() {
		return loadingDialog;
	}

	protected File getSlideshowDir() {
		return slideshowDir;
	}

	protected SeedWebView getSlideshowView() {
		return slideshowView;
	}
}
