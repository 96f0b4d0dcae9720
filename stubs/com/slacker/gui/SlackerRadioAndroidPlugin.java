/*
 * Stand-in for the Slacker Radio plugin (com.slacker.gui.SlackerRadioAndroidPlugin), a separate
 * program that the guide starts by class name (menu command 108) with the station id in
 * "com.dradetia.slacker.stationid", and that is not in the checkout. It plays nothing: it shows and
 * logs what it was started with, and offers what the real player offers the guide, the "add to
 * favourites" broadcast (com.Slacker.sdk.Broadcast.AddFavorite with the artist's name in
 * "ArtistName") for a name typed in.
 */
package com.slacker.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlackerRadioAndroidPlugin extends Activity {

	private static final String TAG = "SlackerRadio";

	/** Sent when the listener marks the playing artist as a favourite. */
	public static final String ACTION_ADD_FAVORITE = "com.Slacker.sdk.Broadcast.AddFavorite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String station = getIntent().getStringExtra("com.dradetia.slacker.stationid");
		Log.i(TAG, "Slacker Radio (stand-in) started for station " + station);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Slacker Radio (stand-in)\nstation: " + station);
		layout.addView(text);
		final EditText artist = new EditText(this);
		artist.setHint("Artist");
		artist.setContentDescription("Artist");
		layout.addView(artist);
		Button favorite = new Button(this);
		favorite.setText("Add artist to favourites");
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFavorite(artist.getText().toString());
			}
		});
		layout.addView(favorite);
		setContentView(layout);
	}

	/** Broadcasts the artist to the guide, which is the only listener (so the broadcast names it). */
	void addFavorite(String artistName) {
		Log.i(TAG, "Add favourite " + artistName);
		Intent intent = new Intent(ACTION_ADD_FAVORITE);
		intent.setPackage(getPackageName());
		intent.putExtra("ArtistName", artistName);
		sendBroadcast(intent);
	}
}
