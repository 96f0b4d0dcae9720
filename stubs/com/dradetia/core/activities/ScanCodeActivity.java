/*
 * Stand-in for the camera code scanner (the scavenger hunt's ScanCodeActivity, a barcode/QR
 * reader), which needs a camera. Instead of reading a code from the camera it takes the code from
 * the user: typed into a text field and confirmed, or handed over in the starting intent's
 * "SCAN_RESULT" extra, which is returned at once. Like the scanner it answers RESULT_OK with the
 * code in the "SCAN_RESULT" extra and beeps on a read; Back cancels.
 */
package com.dradetia.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanCodeActivity extends Activity {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	private MediaPlayer beep;
	private EditText codeField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String given = getIntent().getStringExtra(SCAN_RESULT);
		if (given != null) {
			returnCode(given);
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView prompt = new TextView(this);
		prompt.setText("Enter the code printed on the item:");
		layout.addView(prompt);

		codeField = new EditText(this);
		// An id, so that the field can be found and typed into from outside (./start's "type edit").
		codeField.setId(android.R.id.edit);
		codeField.setSingleLine(true);
		layout.addView(codeField);

		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = codeField.getText().toString().trim();
				if (code.length() > 0) {
					returnCode(code);
				}
			}
		});
		layout.addView(done);

		setContentView(layout);
		setTitle("Scan Code");
	}

	/** Beeps as the scanner does on a read, then answers the caller with the code. */
	void returnCode(String code) {
		try {
			beep = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
			if (beep != null) {
				beep.setOnCompletionListener(new PlaybackLoopListener(this));
				beep.start();
			}
		} catch (RuntimeException e) {
			// no sound to play: the code is returned all the same
		}
		Intent result = new Intent();
		result.putExtra(SCAN_RESULT, code);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (beep != null) {
			beep.release();
			beep = null;
		}
		super.onDestroy();
	}
}
