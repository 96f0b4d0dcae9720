/*
 * Tests the intro video. The first start of the main screen launches the player, which loads the
 * raw "intro" resource, starts it and finishes when playback completes. A second main screen built
 * from the same intent starts nothing, and the menu's "Intro Video" entry opens the same player
 * component.
 */
package com.dradetia.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.dradetia.core.AppResources;
import com.obvavia.virginmobilefreefest.AppStart;
import com.obvavia.virginmobilefreefest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RawMediaPlayerActivityTest {

	/** The intro video (raw "intro") plays on the first start only, and again from the menu (code 112); it closes when done. */
	@Test
	public void introPlaysOnFirstStartAndFromTheMenuAndClosesWhenDone() throws Exception {
		MainActivity main = AppStart.startToMain().get();
		// On the first start the player is launched straight away, with no menu click, so it is
		// the next started activity.
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals("com.obvavia.virginmobilefreefest.activities.RawMediaPlayerActivity", intro.getComponent().getClassName());

		RawMediaPlayerActivity player = Robolectric.buildActivity(
				com.obvavia.virginmobilefreefest.activities.RawMediaPlayerActivity.class, intro).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(AppResources.IdRes.surface));
		// The player plays the app's own raw resource, addressed by an android.resource URI built
		// from the package name.
		assertEquals("android.resource://" + player.getPackageName() + "/raw/intro", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Calls the registered completion listener directly to mark the end of playback, which
		// finishes the player.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		MainActivity again = Robolectric.buildActivity(com.obvavia.virginmobilefreefest.activities.MainActivity.class,
				main.getIntent()).setup().get();
		// A null result shows that the intro is not started automatically on a later start.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(intro.getComponent(), AppStart.openFromMenu(again, "Intro Video").getComponent());
	}
}
