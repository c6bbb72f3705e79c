/*
 * A long press opens the voice command panel and builds the speech recognizer on first use;
 * without the audio permission on API 23 and up nothing happens.
 */
package com.tutk.kalay;

import android.os.Build;
import android.view.View;

import com.tutk.kalay.xunfei.SpeechRecognitionHelper;

/**
 * A long press on the talk button starts a voice command (see LiveViewSpeechListener).
 */
class LiveViewTalkLongClickListener implements View.OnLongClickListener {
    final LiveViewNewActivity activity;

    LiveViewTalkLongClickListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkAudioPermission(activity)) {
            return true;
        }
        if (activity.speechRecognizer == null) {
            activity.speechRecognizer = new SpeechRecognitionHelper(activity, activity.speechListener);
        }
        activity.showSpeechLayout();
        // Returning true consumes the press, so the talk button's plain click does not also fire.
        return true;
    }
}
