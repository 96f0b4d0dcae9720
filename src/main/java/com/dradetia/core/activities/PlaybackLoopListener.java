/*
 * Completion listener that rewinds a finished media player to the start; it does not restart
 * playback itself.
 */
package com.dradetia.core.activities;

import android.media.MediaPlayer;

class PlaybackLoopListener implements MediaPlayer.OnCompletionListener {

    final ScanCodeActivity activity;

    PlaybackLoopListener(ScanCodeActivity scanCodeActivity) {
        activity = scanCodeActivity;
    }

    public void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }
}
