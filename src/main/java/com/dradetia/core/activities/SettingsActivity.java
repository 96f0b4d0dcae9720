/*
 * Builds a settings screen. It has a filter slider listing general, feedback, terms and privacy
 * sections, a web-sync sign-in button, a social login button, favorite-alert toggles, a feedback
 * form and a version line. onCreate wires the views, preferences and listeners once, and onResume
 * recomputes the sign-in state from stored credentials every time the screen returns. Sign-in goes
 * through WebSyncDialog, whose positive callback stores the credentials and starts
 * WebSyncAuthTask. That task's result either records the user id and moves on to SyncActivity, or
 * wipes the stored values. Feedback is posted by FeedbackSubmitTask, and both tasks dismiss the
 * shared progressDialog field that the method starting them fills.
 */
package com.dradetia.core.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.facebook.sdk.FacebookSession;
import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.fb.FacebookAuthorizer;
import com.dradetia.core.fb.LoginNotifier;
import com.dradetia.core.fb.SeedLoginButton;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.fragments.dialogs.WebSyncDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.tasks.FormPostTask;
import com.dradetia.core.tasks.UserAuthTask;
import com.dradetia.core.views.ListFilterView;
import com.dradetia.core.views.SeedWebView;

/**
 * Implements DialogCallback, but only the positive and negative callbacks do anything; they serve
 * the web-sync dialog, which is given this activity as its listener in authWebSync.
 */
public class SettingsActivity extends BaseFragmentActivity implements DialogCallback {
	private WebSyncDialog webSyncDialog;
	private boolean webSyncSignedIn;
	private ImageButton webSyncButton;
	private FacebookSession facebookSession;
	private SeedLoginButton fbLoginButton;
	/**
	 * Both listeners are kept in fields so the same instances registered with LoginNotifier in
	 * onCreate can be removed in onDestroy.
	 */
	private FacebookLoginListener facebookLoginListener = new FacebookLoginListener();
	private FacebookLogoutListener facebookLogoutListener = new FacebookLogoutListener();

	/**
	 * Passed to fbLoginButton.login together with the restored session at the end of the login
	 * setup in onCreate.
	 */
	private static final String[] facebookPermissions = { "publish_stream",
			"read_stream", "offline_access" };

	/**
	 * Created in code rather than taken from the layout, added to webContainer in onCreate, and
	 * detached and destroyed in onDestroy.
	 */
	SeedWebView webView;
	FrameLayout webContainer;
	ScrollView generalScroll;
	RelativeLayout feedbackLayout;

	private ListFilterView filterView;
	private Spinner subjectSpinner;
	private String termsUrl;
	private String privacyUrl;
	private String versionText;

	/**
	 * These three flags are reset to false on every onResume.
	 */
	boolean requestPending = false;
	boolean authPending = false;
	boolean syncPending = false;

	/**
	 * Handed to setSliderData along with the option rows each time populateFilterOptions runs.
	 */
	long filterPosition = 0;

	private ProgressDialog progressDialog;

	private TextView testModeLabel;

	/**
	 * Built with this activity and registered on filterView in onCreate before the filter bars are
	 * set up.
	 */
	private ListFilterView.FilterListener sliderListener = new ListFilterChangeListener(
			this);

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("Settings");
		super.onCreate(savedInstanceState);
		setContentView(com.dradetia.core.AppResources.LayoutRes.settings);

		fbLoginButton = (SeedLoginButton) findViewById(com.dradetia.core.AppResources.IdRes.settings_fb);
		fbLoginButton.setActivityCode(-1);

		// The session starts from the stored "FacebookKey" preference, or from an empty string
		// when none is stored.
		facebookSession = new FacebookSession(getPreferences().getString(
				"FacebookKey", ""));

		webSyncButton = (ImageButton) findViewById(com.dradetia.core.AppResources.IdRes.settings_web_sync);

		String title = "Settings";
		Bundle extras = getIntent().getExtras();

		// Extras can be null when the activity is started without any. In that case the web-sync
		// controls keep their layout visibility and the title stays "Settings".
		if (extras != null) {
			// The web-sync button, the social login button and their labels are made visible only
			// when the caller passes this flag as true.
			if (extras.getBoolean("com.dradetia.enable_websync", false)) {
				findViewById(
						com.dradetia.core.AppResources.IdRes.settings_web_sync_label)
						.setVisibility(View.VISIBLE);
				findViewById(com.dradetia.core.AppResources.IdRes.settings_fb_text)
						.setVisibility(View.VISIBLE);
				fbLoginButton.setVisibility(View.VISIBLE);
				webSyncButton.setVisibility(View.VISIBLE);

				TextView text = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_web_sync_text);
				// The resource string is a format pattern; the stored event name is substituted
				// into it, or an empty string when none is stored.
				text.setText(String.format(
						getString(com.dradetia.core.AppResources.StringRes.settings_web_sync_text),
						getPreferences().getString("EventName", "")));
				text.setVisibility(View.VISIBLE);
			}

			if (extras
					.getString("com.dradetia.pagetitle") != null) {
				title = extras
						.getString("com.dradetia.pagetitle");
			}
		}

		Resources resources = getResources();

		View rootView = findViewById(com.dradetia.core.AppResources.IdRes.settings_layout_root);
		// Skin images are loaded from file paths made by substituting a file name into
		// getSkinPathPattern(), not from packaged resources.
		rootView.setBackgroundDrawable(new BitmapDrawable(resources, String
				.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(rootView);

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(resources, String.format(
						getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// When titles are not hidden, the action bar title is tinted with the stored "TitleColor",
		// falling back to the default shown.
		if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(title);
			setTitleTextColor(getSupportActionBar(), 
					ColorUtils.parseColor(getPreferences().getString("TitleColor",
							"FF40FF00")));
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		LinearLayout layout = (LinearLayout) findViewById(com.dradetia.core.AppResources.IdRes.settings_bottom_layout);
		layout.setOnTouchListener(new SecretMenuTouchListener(this));

		// The saved session is restored and both listeners are registered before the login button
		// is handed the session and permissions.
		FacebookAuthorizer.restoreSession(facebookSession, this);
		LoginNotifier.addLoginListener(facebookLoginListener);
		LoginNotifier.addStateListener(facebookLogoutListener);
		fbLoginButton.login(this, facebookSession, facebookPermissions);

		generalScroll = (ScrollView) findViewById(com.dradetia.core.AppResources.IdRes.settings_general);
		feedbackLayout = (RelativeLayout) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback);

		TextView feedbackInstructText = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_instruction_label);
		feedbackInstructText.setText(String.format(
				getResources().getString(
						com.dradetia.core.AppResources.StringRes.feedback_text),
				getPreferences().getString("EventName", "")));

		// SimpleCursorAdapter needs an "_id" column, so the four fixed subjects live in a
		// MatrixCursor. Only "Name" is bound to text1, and the text of the selected row is what
		// sendFeedback submits as the subject.
		String[] from = new String[] { "Name" };
		int[] to = new int[] { android.R.id.text1 };

		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "Name" });

		cursor.addRow(new Object[] { 1, "Compliment" });
		cursor.addRow(new Object[] { 2, "Complaint" });
		cursor.addRow(new Object[] { 3, "Suggestion" });
		cursor.addRow(new Object[] { 4, "Question" });

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				com.dradetia.core.AppResources.LayoutRes.spinner_item, cursor, from, to, 0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		subjectSpinner = (Spinner) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_subject);
		subjectSpinner.setAdapter(adapter);
		subjectSpinner.setPrompt("Select a subject");

		webView = new SeedWebView(this);

		FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);
		// The web view gets a transparent background, so the skin background set on the root view
		// shows through.
		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setOnTouchListener(new FocusTouchListener(this));

		webContainer = (FrameLayout) findViewById(com.dradetia.core.AppResources.IdRes.settings_web);
		webContainer.addView(webView);

		// At most one toggle pair is shown. Reminders win when both options are enabled, and if
		// neither is enabled both pairs keep their layout visibility. Each toggle starts from its
		// stored value, defaulting to checked.
		if (AppPreferences.isEnabled(2,
				ListOptions.RemindersEnabled)) {
			TextView text = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_favorite_alerts_text);
			ToggleButton toggle = (ToggleButton) findViewById(com.dradetia.core.AppResources.IdRes.settings_favorite_alerts);
			toggle.setChecked(getPreferences().getBoolean("alerts_reminders",
					true));

			text.setVisibility(View.VISIBLE);
			toggle.setVisibility(View.VISIBLE);
		} else if (AppPreferences.isEnabled(2,
				ListOptions.CalendarItemsEnabled)) {
			TextView text = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_favorite_calendar_text);
			ToggleButton toggle = (ToggleButton) findViewById(com.dradetia.core.AppResources.IdRes.settings_favorite_calendar);
			toggle.setChecked(getPreferences().getBoolean("alerts_calendar",
					true));

			text.setVisibility(View.VISIBLE);
			toggle.setVisibility(View.VISIBLE);
		}

		// The version line is versionName, two spaces, the database creation value, then
		// "dynamicVersion.node staticVersion.node". For example, versionName 3.1, an empty
		// creation value, dynamic 5 with node 0 and static 7 with node 2 give "3.1   5.0 7.2". A
		// failed package lookup only logs, so the line then starts with the two spaces.
		StringBuilder messageBuilder = new StringBuilder();
		try {
			messageBuilder.append(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		messageBuilder.append("  ");
		messageBuilder.append(getPreferences().getString("DatabaseCreatedOn",
				""));
		messageBuilder.append(" ");
		messageBuilder.append(getPreferences().getInt("DynamicUpdateVersion", 0));
		messageBuilder.append(".");

		int dynamicNode = getPreferences().getInt("DynamicDBNode", 0);

		// Node values of zero or below, including the missing-key default, all print as "0".
		if (dynamicNode <= 0) {
			messageBuilder.append("0");
		} else {
			messageBuilder.append(dynamicNode);
		}

		messageBuilder.append(" ");
		messageBuilder.append(getPreferences().getInt("StaticUpdateVersion", 0));
		messageBuilder.append(".");

		int staticNode = getPreferences().getInt("StaticDBNode", 0);

		if (staticNode <= 0) {
			messageBuilder.append("0");
		} else {
			messageBuilder.append(staticNode);
		}

		// Kept in a field because sendFeedback sends this same string with every submission.
		versionText = messageBuilder.toString();
		TextView version = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_version);
		version.setText(versionText);

		testModeLabel = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_test_mode);

		// These two values decide whether populateFilterOptions adds the terms and privacy rows,
		// so they must be read before it runs.
		termsUrl = getPreferences().getString("TermsOfUseURL", "");
		privacyUrl = getPreferences().getString("PrivacyPolicyURL", "");

		BitmapDrawable drawable = new BitmapDrawable(getResources(),
				String.format(getSkinPathPattern(), "back_filter.png"));

		filterView = (ListFilterView) findViewById(com.dradetia.core.AppResources.IdRes.settings_filter);
		// One drawable instance is passed for all three background slots.
		filterView.setBackgrounds(drawable, drawable, drawable);
		filterView.setOnSliderBarChangeListener(sliderListener);
		// No second argument is given to setupFilterBars; this must happen after the change
		// listener is registered just above.
		filterView.setupFilterBars(getPreferences(), null, getSkinName());

		int textColor = ColorUtils.parseColor(getPreferences().getString(
				"TextColor", "000000"));

		TextView label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_alerts_label);
		label.setTextColor(textColor);

		label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_version_label);
		label.setTextColor(textColor);

		label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_instruction_label);
		label.setTextColor(textColor);

		label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_email_label);
		label.setTextColor(textColor);

		label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_subject_label);
		label.setTextColor(textColor);

		label = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_label);
		label.setTextColor(textColor);

		// Runs last, because it needs both URLs read and filterView set up.
		populateFilterOptions();
	}

	@Override
	public void onResume() {
		super.onResume();

		requestPending = false;
		authPending = false;
		syncPending = false;

		// Signed-in means both the username and the password are non-empty in preferences. The
		// stored id is not consulted, so credentials saved by onDialogPositiveSelected count even
		// before authentication finishes.
		String syncUser = getPreferences().getString("web_sync_username", null);
		String syncPass = getPreferences().getString("web_sync_password", null);

		if (!StringUtils.isEmpty(syncUser) && !StringUtils.isEmpty(syncPass)) {
			webSyncSignedIn = true;
			webSyncButton
					.setImageResource(com.dradetia.core.AppResources.DrawableRes.button_web_signout);
		} else {
			webSyncButton.setImageResource(com.dradetia.core.AppResources.DrawableRes.button_web_signin);
			webSyncSignedIn = false;
		}

		// Test mode is read through PreferenceManager's default shared preferences, not through
		// getPreferences(). INVISIBLE keeps the label's space in the layout.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"test_mode", false)) {
			testModeLabel.setVisibility(View.VISIBLE);
		} else {
			testModeLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Row ids are fixed per option rather than numbered in sequence. Without a terms URL, for
	 * example, the rows are ids 0, 1 and 3, so an id always names the same section.
	 */
	public void populateFilterOptions() {
		String[] columns = new String[] { "_id", "Name" };
		MatrixCursor options = new MatrixCursor(columns);

		options.addRow(new Object[] { 0, "General" });
		options.addRow(new Object[] { 1, "Send Feedback" });

		if (!StringUtils.isEmpty(termsUrl))
			options.addRow(new Object[] { 2, "Terms of Use" });
		if (!StringUtils.isEmpty(privacyUrl))
			options.addRow(new Object[] { 3, "Privacy Policy" });

		// The slider text colour comes from the stored "ButtonTextColor" value, with the default
		// shown; the trailing arguments are fixed.
		filterView.setSliderData(options, filterPosition,
				getPreferences().getString("ButtonTextColor", "FF40FF00"),
				null, -1, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result, whatever its request code, is also forwarded to facebookSession
		// after the base class handles it.
		facebookSession.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The web view is removed from its container before it is destroyed. The database memory
		// release comes after super.onDestroy.
		if (webContainer != null) {
			webContainer.removeAllViews();
		}

		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		// Removes the same listener instances added in onCreate.
		LoginNotifier.removeLoginListener(facebookLoginListener);
		LoginNotifier.removeStateListener(facebookLogoutListener);
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();

		SQLiteDatabase.releaseMemory();
	}

	/**
	 * While signed in, the button signs out: it clears all four web-sync keys and finishes the
	 * activity. Otherwise it opens a new WebSyncDialog whose buttons call back into
	 * onDialogPositiveSelected or onDialogNegativeSelected.
	 */
	public void authWebSync(View button) {
		if (webSyncSignedIn) {
			webSyncSignedIn = false;

			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			editor.remove("web_sync_username");
			editor.remove("web_sync_password");
			editor.remove("web_sync_id");
			editor.remove("web_sync_use_fb");
			editor.commit();
			finish();
		} else {
			webSyncDialog = WebSyncDialog.newInstance();
			webSyncDialog.setListener(this);
			webSyncDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	public void editAlertPreferences(View item) {
		Intent intent = new Intent(this, NotificationsPreferencesActivity.class);
		startActivity(intent);
	}

	/**
	 * The checked state is written as soon as the toggle changes; onCreate reads it back with a
	 * default of true. setFavoriteCalendar does the same for "alerts_calendar".
	 */
	public void setFavoriteAlerts(View toggle) {
		ToggleButton alertsToggle = (ToggleButton) toggle;

		AppPreferences.PreferencesEditor editor = getPreferences().edit();
		editor.putBoolean("alerts_reminders", alertsToggle.isChecked());
		editor.commit();
	}

	public void setFavoriteCalendar(View toggle) {
		ToggleButton calendarToggle = (ToggleButton) toggle;

		AppPreferences.PreferencesEditor editor = getPreferences().edit();
		editor.putBoolean("alerts_calendar", calendarToggle.isChecked());
		editor.commit();
	}

	/**
	 * Email is checked before feedback, so only one error message shows at a time, and nothing is
	 * sent unless both are non-empty.
	 */
	public void sendFeedback(View button) {
		EditText emailText = (EditText) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_email);
		String email = emailText.getText().toString();

		EditText feedbackText = (EditText) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_text);
		String feedback = feedbackText.getText().toString();

		if (StringUtils.isEmpty(email)) {
			MessageDialogFragment.newInstance("Please enter your email address.", "OK")
					.show(getSupportFragmentManager(), "dialog");
		} else if (StringUtils.isEmpty(feedback)) {
			MessageDialogFragment.newInstance("Please enter a comment.", "OK")
					.show(getSupportFragmentManager(), "dialog");
		} else {
			// The dialog is indeterminate and cancelable, and onSubmitResult dismisses it if it is
			// still showing.
			progressDialog = ProgressDialog.show(this, "",
					"Submitting your feedback...", true, true);

			// Both strings join build fields with "-": OS codename, incremental, release and SDK
			// level; then brand, manufacturer, model, product and device.
			StringBuilder deviceBuilder = new StringBuilder();
			deviceBuilder.append(android.os.Build.VERSION.CODENAME);
			deviceBuilder.append("-");
			deviceBuilder.append(android.os.Build.VERSION.INCREMENTAL);
			deviceBuilder.append("-");
			deviceBuilder.append(android.os.Build.VERSION.RELEASE);
			deviceBuilder.append("-");
			deviceBuilder.append(android.os.Build.VERSION.SDK_INT);

			StringBuilder hardwareBuilder = new StringBuilder();
			hardwareBuilder.append(Build.BRAND);
			hardwareBuilder.append("-");
			hardwareBuilder.append(Build.MANUFACTURER);
			hardwareBuilder.append("-");
			hardwareBuilder.append(Build.MODEL);
			hardwareBuilder.append("-");
			hardwareBuilder.append(Build.PRODUCT);
			hardwareBuilder.append("-");
			hardwareBuilder.append(Build.DEVICE);

			Spinner feedbackSubjectSpinner = (Spinner) findViewById(com.dradetia.core.AppResources.IdRes.settings_feedback_subject);
			TextView feedbackSubject = (TextView) feedbackSubjectSpinner
					.getSelectedView();
			// FormPostTask receives the values in this order: form URL from preferences, event
			// name, platform, version line, subject, email, feedback text, OS string and hardware
			// string.
			String[] entryValues = new String[] {
					getPreferences().getString("FeedbackFormURL", "https://docs.google.com/spreadsheet/formResponse?formkey=YOUR_FORM_KEY"),
					getPreferences().getString("EventName", ""), "Android",
					versionText, feedbackSubject.getText().toString(), email,
					feedback, deviceBuilder.toString(),
					hardwareBuilder.toString() };

			FeedbackSubmitTask task = new FeedbackSubmitTask();
			task.execute(entryValues);
		}
	}

	public void goToWeb(View link) {
		AppUtils.openUrl(this, "http://www.eventguide.example");
	}

	protected class FeedbackSubmitTask extends FormPostTask {
		@Override
		protected void onPostExecute(Object obj) {
			// The task's result is cast to Integer and treated as an HTTP status code.
			onSubmitResult((Integer) obj);
		}

		protected void onSubmitResult(Integer code) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			MessageDialogFragment dialog;

			// Only exactly 200 counts as success. Any other code, including other 2xx codes, shows
			// the failure dialog.
			if (code == 200) {
				dialog = MessageDialogFragment.newInstanceWithOptionalTitle(Integer.valueOf(com.dradetia.core.AppResources.StringRes.feedback_success_dialog_title),
						com.dradetia.core.AppResources.StringRes.feedback_success_dialog, com.dradetia.core.AppResources.StringRes.feedback_success_dialog_positive,
						false);
			} else {
				dialog = MessageDialogFragment.newInstanceWithOptionalTitle(Integer.valueOf(com.dradetia.core.AppResources.StringRes.feedback_fail_dialog_title),
						com.dradetia.core.AppResources.StringRes.feedback_fail_dialog, com.dradetia.core.AppResources.StringRes.feedback_fail_dialog_positive,
						false);
			}

			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onSelectedIndex(int index) {
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onDialogPositiveSelected(View dialogView) {
		String username = ((EditText) dialogView.findViewById(com.dradetia.core.AppResources.IdRes.username))
				.getText().toString();
		String password = ((EditText) dialogView.findViewById(com.dradetia.core.AppResources.IdRes.password))
				.getText().toString();

		// Blank input closes the sign-in dialog and shows an error instead of reopening it;
		// nothing is stored and no task starts.
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			// Make sure the fields are not blank before trying to authenticate.
			webSyncSignedIn = false;
			webSyncDialog.dismiss();

			MessageDialogFragment dialog = MessageDialogFragment
					.newInstanceFromIds(com.dradetia.core.AppResources.StringRes.web_sync_blank_error_dialog_message,
							com.dradetia.core.AppResources.StringRes.web_sync_blank_error_dialog_positive);

			dialog.show(getSupportFragmentManager(), "dialog");
		} else {
			progressDialog = ProgressDialog.show(this, "", "authenticating...",
					true, true);

			// The auth URL is the stored "WebSyncAuthURL" (or its default), then
			// "current_user.xml?key=", then the stored API key, which is empty when missing.
			StringBuilder builder = new StringBuilder();
			builder.append(getPreferences().getString("WebSyncAuthURL", "https://api.dostuffmedia.com/")).append("current_user.xml?key=");
			builder.append(getPreferences()
					.getString("DoStuffAPIKey", ""));

			String[] parms = new String[] { builder.toString(), username,
					password };

			WebSyncAuthTask task = new WebSyncAuthTask();
			task.execute(parms);

			// The credentials are committed right after the task starts, before any result
			// arrives. onAuthResult overwrites them with null on failure, and in the meantime
			// onResume treats the stored pair as signed in.
			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			editor.putString("web_sync_username", username);
			editor.putString("web_sync_password", password);
			editor.commit();

			webSyncDialog.dismiss();
		}
	}

	protected class WebSyncAuthTask extends UserAuthTask {
		@Override
		protected void onPostExecute(Object obj) {
			onAuthResult((String) obj);
		}

		protected void onAuthResult(String userId) {
			try {
				AppPreferences.PreferencesEditor editor = getPreferences().edit();

				// A non-null, non-empty id counts as success. The id is stored with the
				// social-login flag off, SyncActivity is started and this screen finishes.
				if (userId != null && !userId.equalsIgnoreCase("")) {
					webSyncSignedIn = true;
					webSyncButton
							.setImageResource(com.dradetia.core.AppResources.DrawableRes.button_web_signout);
					webSyncButton.invalidate();

					editor.putString("web_sync_id", userId);
					editor.putBoolean("web_sync_use_fb", false);
					editor.commit();

					startActivity(new Intent(SettingsActivity.this, SyncActivity.class));
					finish();
				} else {
					// On failure all three strings are overwritten with null and the social-login
					// flag is set to false.
					editor.putString("web_sync_username", null);
					editor.putString("web_sync_password", null);
					editor.putString("web_sync_id", null);
					editor.putBoolean("web_sync_use_fb", false);
					editor.commit();

					MessageDialogFragment dialog = MessageDialogFragment
							.newInstanceFromIds(com.dradetia.core.AppResources.StringRes.web_sync_error_dialog_message,
									com.dradetia.core.AppResources.StringRes.web_sync_error_dialog_positive);

					dialog.show(getSupportFragmentManager(), "dialog");
				}

				// The progress dialog is dismissed after either branch. In the catch path it is
				// dismissed only if still showing, and IllegalArgumentException from dismiss is
				// caught separately so the handler itself cannot throw.
				if (progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException windowGone) {
						windowGone.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDialogNegativeSelected(View dialogView) {
		// Cancelling only closes the dialog; no preferences change.
		webSyncDialog.dismiss();
	}

	@Override
	public void onToggle(boolean which) {
	}

	@Override
	public void onRatingChanged(long id, long rating, boolean isUp) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled; any other item returns false without consulting super.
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
	public void onLowMemory() {
		if (webView != null) {
			// clearCache(false) drops only the in-memory cache and keeps disk files.
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	@Override
	public void onEventSaved(long eventId, long startDate, long endDate,
			String title, String location, String description, boolean allDay) {
	}
	
	@Override
	public void onItemSelected(int position) {
	}

	public class FacebookLoginListener implements LoginNotifier.LoginListener {
		/**
		 * Both login callbacks are empty; the listener exists so LoginNotifier has an instance to
		 * add and remove.
		 */
		@Override
		public void onLoggedIn() {
		}

		@Override
		public void onError(String reason) {
		}
	}

	public class FacebookLogoutListener implements LoginNotifier.SessionStateListener {
		@Override
		public void onStarted() {
		}

		/**
		 * When the session stops, the stored id and name are set to empty strings rather than
		 * removed.
		 */
		@Override
		public void onStopped() {
			AppPreferences.PreferencesEditor editor = getPreferences().edit();
			editor.putString("FBID", "");
			editor.putString("FBNAME", "");
			editor.commit();
		}
	}
}
