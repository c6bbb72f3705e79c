package com.tutk.zxing;

import android.media.MediaPlayer;

/**
 * Rewinds the beep when it has played, so the next scan plays it from the start.
 */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
    private final ViewfinderView view;

    BeepCompletionListener(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Seeking, unlike stop(), leaves the player prepared, so the next beep needs no prepare().
        mediaPlayer.seekTo(0);
    }
}
