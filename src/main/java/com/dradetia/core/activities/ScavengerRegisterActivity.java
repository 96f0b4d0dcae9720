/*
 * Collects a player's name, email and phone for a scavenger hunt, either to register them or, when
 * the launching intent's register type is 1, to submit their score. onCreate skins the screen from
 * preference colors and skin graphics and fills the fields from saved preferences.
 * submitRegistration validates and commits the fields, then either finishes with a registered
 * status or shows a confirm dialog whose listener is the callback built in the constructor. The
 * payload, email and upload helpers read those committed preferences rather than the fields, so
 * the fields must be saved before any of them run.
 */
package com.dradetia.core.activities;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.tasks.ScoreUploadTask;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.dradetia.core.fragments.dialogs.ConfirmDialogFragment;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.DeviceInfo;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ScavengerRegisterActivity extends BaseFragmentActivity {

	
	/**
	 * Handed to the confirm dialog in submitRegistration; built in the constructor with this
	 * activity so the callback can act on it.
	 */
	private DialogCallback dialogListener;
	/**
	 * Read from the intent in onCreate: 1 means submit a score, and any other value means register
	 * only.
	 */
	private int registerType;
	private TextView titleLabel;
	private TextView messageLabel;
	private EditText nameField;
	private EditText phoneField;
	private EditText emailField;

	public ScavengerRegisterActivity()
	{
		dialogListener = new ScavengerRegisterCallback(this);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		android.content.res.Resources res = this.getResources();
		this.setScreenName("Scavenger Register");
        super.onCreate(savedInstanceState);
        setContentView(com.dradetia.core.AppResources.LayoutRes.scavenger_register);

		final View rootView = (View) findViewById(
				com.dradetia.core.AppResources.IdRes.scavenger_register_layout_root);
		
        // getSkinPathPattern is a format pattern that takes a file name inside the current skin
        // folder.
        rootView.setBackgroundDrawable(new BitmapDrawable(res, 
        	String.format(getSkinPathPattern(), "back_detail.png")));

		// Kept so onDestroy can release the same view tree.
		setRootView(rootView);
		
		// Skin folder path, skins/<skin name>, which the button drawables load their graphics
		// from.
		StringBuilder graphicsPathSb = new StringBuilder(FileUtils
				.getDirectory(this, "skins", false, true).getPath());
		graphicsPathSb.append("/").append(getSkinName()).append("");
		final String graphicsPath = graphicsPathSb.toString();
		
		int textColor = ColorUtils.parseColor(this.getPrefs().getString("TextColor", ""));
		int buttonColor = ColorUtils.parseColor(this.getPrefs().getString("ButtonTextColor", ""));
		
		// right here we have to make sure this is register or submit
		Intent i = this.getIntent();
		Bundle ex = i.getExtras();
		// The intent must carry extras or getExtras returns null; a missing key reads as 0, which
		// is register mode.
		this.registerType = ex.getInt("com.dradetia.register_type");

		
		titleLabel = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.scavenger_submit_label1);
		messageLabel = (TextView) findViewById(com.dradetia.core.AppResources.IdRes.scavenger_submit_label2);
		
		titleLabel.setTextColor(textColor);
		messageLabel.setTextColor(textColor);
		
		// Register texts are the default, and the title is swapped below for submit mode.
		titleLabel.setText(com.dradetia.core.AppResources.StringRes.scav_register_title);
		messageLabel.setText(com.dradetia.core.AppResources.StringRes.scav_register_message);
		
		if (this.registerType == 1)
		{
			titleLabel.setText(com.dradetia.core.AppResources.StringRes.scav_submit_title);
		}
		
		nameField = (EditText) findViewById(AppResources.IdRes.scavenger_submit_name);
		emailField = (EditText) findViewById(AppResources.IdRes.scavenger_submit_email);
		phoneField = (EditText) findViewById(AppResources.IdRes.scavenger_submit_phone);
		
		// Prefilled from the last committed values, so a returning player does not retype them.
		nameField.setText(getPrefs().getString("ScavengerName", ""));
		emailField.setText(getPrefs().getString("ScavengerEmail", ""));
		phoneField.setText(getPrefs().getString("ScavengerPhone", ""));
		
		// Each button gets its own drawable instance, because a drawable shared between views
		// would share its bounds and state.
		PlainButtonDrawable submitDrawable = new PlainButtonDrawable(this, graphicsPath);
		Button submitButton = (Button) findViewById(AppResources.IdRes.scavenger_submit_button);
		submitButton.setBackgroundDrawable(submitDrawable);
		submitButton.setTextColor(buttonColor);
		if (this.registerType == 1)
		{
			submitButton.setText("Submit");
		}
		
		PlainButtonDrawable cancelDrawable = new PlainButtonDrawable(this, graphicsPath);
		Button suspendButton = (Button) findViewById(AppResources.IdRes.scavenger_close_button);
		suspendButton.setBackgroundDrawable(cancelDrawable);
		suspendButton.setTextColor(buttonColor);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The view tree is released before super.onDestroy, while the root view is still
		// reachable.
		final View rootView = (View) getRootView();
		AppUtils.releaseView(rootView);
		setRootView(null);
		super.onDestroy();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * True only when an active network exists and is connected or connecting; false when the
	 * connectivity service is unavailable.
	 */
	public boolean isNetworkAvailable() {
		boolean hasConn = false;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr != null)
		{
		    hasConn = (connMgr.getActiveNetworkInfo() != null && 
		    		connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
		}
		
		return hasConn;
	}
	
	/**
	 * Joins app ID, device ID, name, email, phone and score with a pipe before, between and after
	 * each, with no escaping. Example: |A1|D9|Ann|ann-mail|555|42|.
	 */
	public String buildSubmissionPayload()
	{
		String ret = "";
		
		ret = "|" + this.getPrefs().getString("AppID", "") + "|" + 
		DeviceInfo.getDeviceId(this) + "|" + this.getPrefs().getString("ScavengerName", "") +
		 "|" + this.getPrefs().getString("ScavengerEmail", "") + "|" + 
		 this.getPrefs().getString("ScavengerPhone", "") + "|" + 
		 Integer.toString(this.getPrefs().getInt("ScavengerScore", 0)) + "|";
		
		return ret;
	}
	
	final void sendSubmissionEmail() throws UnsupportedEncodingException
	{
		// The payload goes through xorEncode and then toHex, so the mail body carries it as hex
		// digits below the dashed header.
		String message = "Below is your confirmation code, do not modify anything between the dashed lines.\n-----\n" +
		this.toHex(ScavengerRegisterActivity.xorEncode(this.buildSubmissionPayload(), "")) + "";
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
		emailIntent.setType("plain/text");
		// The recipient comes from the ScavSubmitEmail preference.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {this.getPrefs().getString("ScavSubmitEmail", "")});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Scavenger Hunt Submission");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		
		// The same message is also saved as submission.txt in the app's files directory.
		File submitFile = this.writeSubmissionFile("submission.txt", message);
		Uri.fromFile(submitFile);

		// A chooser lets the player pick which mail app sends it.
		this.startActivity(Intent.createChooser(emailIntent, "Send email submission"));
	}
	
	final static private char[] hexDigits = "0123456789abcdef".toCharArray();
     
    /**
     * Hex of the string's bytes in the platform default charset. Example: "ab" gives bytes 0x61
     * 0x62, which become "6162".
     */
    public String toHex(String arg) {
      if (arg == null) { throw new NullPointerException(); }
      return bytesToHex(arg.getBytes());
    }
 
    /**
     * Each byte becomes two lowercase digits, high nibble first. Masking with 0xf0 before the
     * unsigned shift drops sign extension, so byte -1 (0xff) gives index 15, which is 'f', rather
     * than a negative index.
     */
    private String bytesToHex(byte[] bytes) {
      char[] digits = new char[2 * bytes.length];
      for (int i = 0; i < bytes.length; i++) {
        digits[2 * i] = hexDigits[(bytes[i] & 0xf0) >>> 4];
        digits[2 * i + 1] = hexDigits[bytes[i] & 0x0f];
      }
      return new String(digits);
    }
    
    /**
     * Overwrites fileName in the app files directory with data. On an IOException the stack trace
     * is printed and the returned File is whatever was last assigned: the target file if the
     * failure came after it was built, or a relative "new" file if it came before.
     */
    public File writeSubmissionFile(String fileName, String data)
    {
    	File outputFile = new File("new");
    	
    	try {
            File sd = this.getFilesDir();

            // mkdirs is needed only if the files directory does not exist yet.
            if (!sd.exists()) {
                sd.mkdirs();
            }
            outputFile = new File(sd, fileName);
            FileWriter fw = new FileWriter(outputFile);
            fw.append(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	
    	return outputFile;
    }
	
	/**
	 * Starts a ScoreUploadTask with eight strings in a fixed order: the URL, the literal "key",
	 * the event name, the device ID, the name, email and phone, and the score as text.
	 */
	final void uploadScoreToSheet()
	{
		String url = this.getPrefs().getString("ScavGDocURL", "");
		
		if (StringUtils.isEmpty(url))
		{
			url = "";
		}
		
		// we will have to actually gather the info to submit to the scoreboard
		
		String uuid = DeviceInfo.getDeviceId(this);
		
		ScoreUploadTask uploader = new ScoreUploadTask();
		
		uploader.execute(new String[] {
			url, 
			"key", 
			this.getPrefs().getString("EventName", ""),
			uuid, 
			this.getPrefs().getString("ScavengerName", ""),
			this.getPrefs().getString("ScavengerEmail", ""), 
			this.getPrefs().getString("ScavengerPhone", ""),
			Integer.toString(this.getPrefs().getInt("ScavengerScore", 0))
		});
	}
	
	/**
	 * Each character is xored with the key character at k % key.length, so key "ab" uses a, b, a,
	 * b and so on. Encoding the result again with the same key restores the input.
	 */
	public static String xorEncode(String str, String key)
	{
		StringBuilder sb = new StringBuilder(str);
		StringBuilder encBuilder = new StringBuilder(str.length());
		
		for (int k = 0; k < str.length(); k++)
		{
			char curChar = sb.charAt(k);
			// The caller's key is empty: xor with 0 leaves the character as it is.
			char keyChar = key.length() > 0 ? key.charAt(k % key.length()) : 0;
			char encChar = (char) (curChar ^ keyChar);
			
			encBuilder.append(encChar);
		}
		
		return encBuilder.toString();
	}
	

	/**
	 * All three fields must be non-empty; otherwise only a message dialog is shown and nothing is
	 * saved.
	 */
	public void submitRegistration(final View v) {
		android.content.res.Resources res = this.getResources();
		String alertMessage = "";
		if (!StringUtils.isEmpty(nameField.getText().toString()) &&
			!StringUtils.isEmpty(emailField.getText().toString()) &&
			!StringUtils.isEmpty(phoneField.getText().toString()))
		{
			// The fields are committed before branching, so both modes and every later helper see
			// the new values.
			AppPreferences.PreferencesEditor editor = this.getPrefs().edit();
			
			editor.putString("ScavengerName", nameField.getText().toString());
			editor.putString("ScavengerEmail", emailField.getText().toString());
			editor.putString("ScavengerPhone", phoneField.getText().toString());
			editor.commit();
			
			if (registerType == 1)
			{
				// do some logic for network; mode 2 e-mails the submission when there is none
				if (!AppUtils.isNetworkAvailable(this) && this.getPrefs().getInt("ScavEmailResults", 0) != 2) {
					MessageDialogFragment noNetworkDialog = MessageDialogFragment
							.newInstanceWithTitle(
									getPrefs().getString("ScavHuntGameName",
											""),
									res.getString(com.dradetia.core.AppResources.StringRes.no_network_dialog_message),
									res.getString(com.dradetia.core.AppResources.StringRes.dialog_default_positive),
						false);

					noNetworkDialog.setCancelable(false);
					noNetworkDialog.show(getSupportFragmentManager(), "dialog");
					return;
				}

				// Mode 3 always takes the email alert. Mode 2 takes it only when offline: offline
				// with mode 2 gives the email alert, and online with mode 2 gives the plain
				// message. Offline in any other mode already returned above.
				if ((!this.isNetworkAvailable()
						&& this.getPrefs().getInt("ScavEmailResults", 0) == 2)
						|| this.getPrefs().getInt("ScavEmailResults", 0) == 3)
				{
					// the alert should tell us it will be sent if necessary & email
					alertMessage = res.getString(com.dradetia.core.AppResources.StringRes.scavenger_email_alert).replace("%@", this.getPrefs().getString("ScavSubmitEmail",""));
				}
				else
				{
					// provide alert message
					alertMessage = "Your score and information will now be submitted.";
				}
				
				ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
					getPrefs().getString("ScavHuntGameName", ""), alertMessage, 
					res.getString(com.dradetia.core.AppResources.StringRes.dialog_default_positive), 
					res.getString(com.dradetia.core.AppResources.StringRes.dialog_default_negative)
				);
				
				// The dialog cannot be cancelled, so the player must pick a button and the
				// listener receives the choice.
				dialog.setListener(this.dialogListener);
				dialog.setCancelable(false);
				dialog.show(getSupportFragmentManager(), "dialog");
			}
			else
			{
				// set a preference to say they are reg'd
				editor.putInt("ScavengerRegisterStatus", 2);
				editor.commit();
				
				this.finish();
			}
		}
		else
		{
			MessageDialogFragment dialog = MessageDialogFragment
					.newInstanceWithTitle(
							getPrefs().getString("ScavHuntGameName",
									""),
							"Please fill in all information to register successfully.",
							res.getString(com.dradetia.core.AppResources.StringRes.dialog_default_positive),
				false);
			
			dialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * Closes without saving, so edits not yet submitted are lost.
	 */
	public void cancelRegistration(final View v) {
		this.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The home (up) button closes the screen; any other item returns false and is left to
		// other handlers.
		case android.R.id.home:
			finish();
			result = true;
			break;
		}

		return result;
	}
}
