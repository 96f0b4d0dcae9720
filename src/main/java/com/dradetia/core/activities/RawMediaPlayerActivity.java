/*
 * Plays one video in a VideoView with a MediaController attached, keeps the screen on during
 * playback and closes the activity when playback ends. The position is saved in
 * onSaveInstanceState and sought to before start when the activity is recreated. The controller's
 * player is this activity, whose MediaPlayerControl methods return fixed answers: pausing is
 * allowed, and seeking is not allowed in either direction.
 */
package com.dradetia.core.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dradetia.core.AppResources;

/**
 * Plays the video at com.dradetia.url, or without extras the app's raw resource "intro", and
 * finishes when playback completes.
 */
public class RawMediaPlayerActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener,
		MediaController.MediaPlayerControl
{

	private VideoView			videoView;
	private MediaController		controller;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.setScreenName("Media Player");

		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutRes.media_player);

		videoView = (VideoView) findViewById(AppResources.IdRes.surface);

		Uri videoUri;
		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// When extras exist they must carry com.dradetia.url, since a missing value leaves
			// nothing to parse.
			videoUri = Uri.parse(extras.getString("com.dradetia.url"));

		}
		else
		{
			// The launchers (menu code 112, the first-start intro) pass no extras: play res/raw/intro.
			videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/intro");
		}

		controller = new MediaController(this);
		videoView.setMediaController(controller);
		controller.setAnchorView(videoView);
		controller.bringToFront();
		// The player first: setEnabled asks it which buttons it supports.
		controller.setMediaPlayer(this);
		controller.setEnabled(true);

		videoView.setOnCompletionListener(this);
		videoView.setKeepScreenOn(true);
		videoView.setVideoURI(videoUri);
		// The position saved under current_position is sought to before start, so a recreated
		// activity resumes where playback stood.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("current_position"))
			{
				int position = savedInstanceState.getInt("current_position");
				videoView.seekTo(position);
			}
		}
		videoView.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The position is read from the VideoView, not from this class's getCurrentPosition.
		outState.putInt("current_position", videoView.getCurrentPosition());
	}

	@Override
	public void onCompletion(MediaPlayer player)
	{
		// Finishing on completion returns the user to whatever launched the video.
		finish();
	}

	@Override
	public boolean canPause()
	{
		return true;
	}

	/**
	 * With both seek checks returning false, the controller does not allow rewind or fast-forward.
	 */
	@Override
	public boolean canSeekBackward()
	{
		return false;
	}

	@Override
	public boolean canSeekForward()
	{
		return false;
	}

	@Override
	public int getBufferPercentage()
	{
		return 0;
	}

	@Override
	public int getCurrentPosition()
	{
		return 0;
	}

	@Override
	public int getDuration()
	{
		return 0;
	}

	@Override
	public boolean isPlaying()
	{
		return false;
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void seekTo(int pos)
	{
	}

	@Override
	public void start()
	{
	}

	// The SDK's MediaPlayerControl asks for this too (API 18).
	@Override
	public int getAudioSessionId()
	{
		return 0;
	}
}
