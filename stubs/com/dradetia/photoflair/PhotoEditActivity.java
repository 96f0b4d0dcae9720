/*
 * Stand-in for the "Photo Flair" photo editor (com.dradetia.photoflair.PhotoEditActivity), a
 * separate program that the guide starts by class name (menu command 126) and that is not in the
 * checkout. It only shows and logs what it was started with; there is nothing to edit.
 */
package com.dradetia.photoflair;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class PhotoEditActivity extends Activity {

	private static final String TAG = "PhotoFlair";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String started = "Photo Flair (stand-in) started with " + describe(getIntent().getExtras());
		Log.i(TAG, started);
		TextView text = new TextView(this);
		text.setText(started);
		setContentView(text);
	}

	static String describe(Bundle extras) {
		if (extras == null || extras.isEmpty())
			return "no extras";
		StringBuilder text = new StringBuilder("extras:");
		for (String key : extras.keySet())
			text.append("\n").append(key).append(" = ").append(extras.get(key));
		return text.toString();
	}
}
