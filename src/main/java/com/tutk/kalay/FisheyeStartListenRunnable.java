/*
 * Ends listening: clears the listening flag, stops sound to the phone on the current channel,
 * restores and re-enables the audio button with the icon for the current orientation, and shows
 * the no-audio tip.
 */
package com.tutk.kalay;

import android.view.View;

import com.tutk.onf.R;

class FisheyeStartListenRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    FisheyeStartListenRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug("FisheyeLiveViewActivity", "==== delayRunStartListen Run ====");
        this.activity.listening = false;
        this.activity.camera.TK_stopSoundToPhone(this.activity.channel);
        if (this.activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT) {
            this.activity.audioButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
        } else {
            this.activity.audioButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
        }

        this.activity.audioButton.setEnabled(true);
        this.activity.recordingProgressBar.setVisibility(View.GONE);
        this.activity.recordingTip.setText(this.activity.getText(R.string.txt_no_audio));
        this.activity.recordingTip.setVisibility(View.VISIBLE);
        // The pending copy is removed before reposting, so only one recordTipRunnable is queued
        // and it runs 2000 ms from now.
        this.activity.removeRecordTipRunnable();
        this.activity.handler.postDelayed(this.activity.recordTipRunnable, 2000L);
    }
}
