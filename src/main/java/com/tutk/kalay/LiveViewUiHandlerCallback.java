package com.tutk.kalay;

import android.os.Message;
import android.view.View;

import com.tutk.onf.R;

/**
 * Callback of uiHandler. Message 0: RecordingStartTask started the recording, so the recording
 * UI is shown and the timer started; the controls that would change the stream stay disabled
 * until stopRecording.
 */
class LiveViewUiHandlerCallback implements MessageHandler.HandlerCallback {
    final LiveViewNewActivity activity;

    LiveViewUiHandlerCallback(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Only message 0 is handled; any other what value is ignored.
        if (message.what != 0) {
            return;
        }
        activity.recordingFlag = true;
        activity.recordProgressBar.setVisibility(View.GONE);
        activity.recordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
        activity.landRecordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
        // Snapshot, quality, vertical and horizontal buttons in both layouts stay disabled while
        // recording.
        activity.snapshotButton.setEnabled(false);
        activity.qvgaButton.setEnabled(false);
        activity.verticalButton.setEnabled(false);
        activity.horizontalButton.setEnabled(false);
        activity.landSnapshotButton.setEnabled(false);
        activity.landQvgaButton.setEnabled(false);
        activity.landVerticalButton.setEnabled(false);
        activity.landHorizontalButton.setEnabled(false);
        activity.recordingText.setText("00:00");
        activity.recordingLayout.setVisibility(View.VISIBLE);
        // A new timer is made for each recording and counts up from the 00:00 set above.
        activity.recordTimer = activity.new RecordTimer();
        activity.recordTimer.start();
    }
}
