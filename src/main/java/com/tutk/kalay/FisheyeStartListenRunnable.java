package com.tutk.kalay;

import com.tutk.onf.R;

class FisheyeStartListenRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    FisheyeStartListenRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.debug("FisheyeLiveViewActivity", "==== delayRunStartListen Run ====");
        // Clears the listening state and stops phone playback before the UI is reset.
        this.activity.listening = false;
        this.activity.camera.TK_stopSoundToPhone(this.activity.channel);
        // The sound button drawable depends on orientation.
        if (this.activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT) {
            this.activity.audioButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
        } else {
            this.activity.audioButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
        }

        this.activity.audioButton.setEnabled(true);
        // 8 and 0 are View.GONE and View.VISIBLE.
        this.activity.recordingProgressBar.setVisibility(8);
        this.activity.recordingTip.setText(this.activity.getText(R.string.txt_no_audio));
        this.activity.recordingTip.setVisibility(0);
        // Cancels any pending stop run so that only one 2-second hide is queued.
        this.activity.removeRecordTipRunnable();
        this.activity.handler.postDelayed(this.activity.recordTipRunnable, 2000L);
    }
}
