/*
 * Builds the hunt's start screen from the skin and the preferences, loading a web page in place of
 * the built-in text when one is given. onCreate sets up the views once, and onResume checks the
 * registration status each time the screen comes back. register and startHunt open the next
 * screens. onDestroy tears down the web view before releasing the root view.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.R;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.SeedWebView;

/**
 * Start of the scavenger hunt (menu command 118). It shows the hunt's intro, the page named by
 * com.dradetia.url when the menu entry gives one and the built-in text otherwise, and leads on to
 * the item list (ScavengerListActivity). Until the player has registered (ScavengerRegisterStatus
 * below 2) it also offers to register first (ScavengerRegisterActivity, register_type 0).
 */
public class ScavengerIntroActivity extends BaseFragmentActivity {

	private SeedWebView webView;
	private FrameLayout webContainer;
	private Button registerButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("Scavenger Intro");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scavenger_intro);

		// A non-empty com.dradetia.pagetitle extra replaces the game name stored in the
		// preferences; an empty one is ignored.
		String pageTitle = getPrefs().getString("ScavHuntGameName", "Scavenger Hunt");
		String url = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (!StringUtils.isEmpty(extras.getString("com.dradetia.pagetitle")))
				pageTitle = extras.getString("com.dradetia.pagetitle");
			// Without extras url stays null, which keeps the built-in text and skips making the
			// web view.
			url = extras.getString("com.dradetia.url");
		}

		Resources res = getResources();
		View rootView = findViewById(R.id.scavenger_intro_layout_root);
		rootView.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(pageTitle);
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		TextView introText = (TextView) findViewById(R.id.scavenger_intro_text);
		introText.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));

		// The page replaces the built-in text when the menu entry names one.
		if (!StringUtils.isEmpty(url)) {
			// The web view is made in code and added to the container, so webContainer and webView
			// both stay null when no page is given; onDestroy checks each one.
			webContainer = (FrameLayout) findViewById(R.id.scavenger_intro_browser);
			webContainer.removeAllViews();
			webView = new SeedWebView(this);
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link navigation inside this view instead of handing it
			// to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("WebViewColor", "00000000")));
			webContainer.addView(webView);
			webView.loadUrl(url);
		}

		// Same skin button images as the other hunt screens.
		String buttonPath = FileUtils.getDirectory(this, "skins", false, true).getPath() + "/" + getSkinName() + "/%1$s";
		// Both buttons share one text color, ButtonTextColor.
		int buttonTextColor = ColorUtils.parseColor(getPrefs().getString("ButtonTextColor", "FF40FF00"));
		registerButton = (Button) findViewById(R.id.scavenger_intro_register);
		registerButton.setBackgroundDrawable(new PlainButtonDrawable(this, buttonPath));
		registerButton.setTextColor(buttonTextColor);
		Button startButton = (Button) findViewById(R.id.scavenger_intro_start);
		startButton.setBackgroundDrawable(new PlainButtonDrawable(this, buttonPath));
		startButton.setTextColor(buttonTextColor);
	}

	@Override
	public void onResume() {
		// registerButton is set in onCreate, which runs first, so it is not null here.
		super.onResume();

		// Registering sets the status to 2, so the button goes once the player comes back.
		registerButton.setVisibility(getPrefs().getInt("ScavengerRegisterStatus", 0) < 2 ? View.VISIBLE : View.GONE);
	}

	public void register(View view) {
		Intent intent = new Intent();
		// The target class comes from getActivityClassPattern filled with the simple name, looked
		// up in this app's package.
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "ScavengerRegisterActivity"));
		intent.putExtra("com.dradetia.pagetitle", "Register");
		intent.putExtra("com.dradetia.register_type", 0);
		startActivity(intent);
	}

	public void startHunt(View view) {
		Intent intent = new Intent();
		// Same class lookup as register; the list is started with no extras.
		intent.setClassName(getPackageName(), String.format(getActivityClassPattern(), "ScavengerListActivity"));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// The web view is taken out of its container before destroy is called on it, then dropped
		// so the activity no longer holds it.
		if (webContainer != null) {
			webContainer.removeAllViews();
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		// The root view is released only after the web view cleanup, and super.onDestroy runs
		// last.
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the screen; other items are left unhandled.
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		}
		return handled;
	}
}
