package com.tutk.kalay;

import android.view.View;

/**
 * The cancel icon of the voice command panel ends the recognition.
 */
class LiveViewSpeechCancelListener implements View.OnClickListener {
    final LiveViewNewActivity activity;

    LiveViewSpeechCancelListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Hiding the speech layout is what ends the recognition; no separate stop call is made
        // here.
        activity.hideSpeechLayout();
    }
}
