package com.tutk.kalay;

import com.tutk.kalay.xunfei.SpeechRecognitionHelper;
import com.tutk.onf.R;

/**
 * Shows the voice level and the recognised text, then runs the voice command the text names:
 * the words of R.array.voice_commands in order are snapshot, record, listen, talk, up, down,
 * left and right.
 */
class LiveViewSpeechListener implements SpeechRecognitionHelper.Listener {
    final LiveViewNewActivity activity;

    LiveViewSpeechListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The level view may be absent, and then level updates are dropped.
        if (activity.voiceLineView != null) {
            activity.voiceLineView.setVolume(volume);
        }
    }

    @Override
    public void onResult(String text) {
        activity.speechTextView.setText(text);
        // The panel closes for every result, even one that names no command.
        activity.hideSpeechLayout();
        String[] commands = activity.getResources().getStringArray(R.array.voice_commands);
        int command = -1;
        for (int i = 0; i < commands.length; i++) {
            // Case-insensitive substring test where the first word in array order wins: "Start
            // Recording" contains "record" (index 1), so the record button is clicked.
            if (text.toLowerCase().contains(commands[i].toLowerCase())) {
                command = i;
                break;
            }
        }
        switch (command) {
            case 0:
                activity.snapshotButton.performClick();
                break;
            case 1:
                activity.recordButton.performClick();
                break;
            case 2:
                activity.soundButton.performClick();
                break;
            case 3:
                activity.talkButton.performClick();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // PTZ directions: up 1, down 2, left 3, right 6.
                int[] ptzCommands = {1, 2, 3, 6};
                // command - 4 maps indices 4 to 7 onto the table; "left" (index 6) sends 3.
                activity.sendPtzCommand(ptzCommands[command - 4], false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int error) {
        // On an error no command runs and the tip text replaces what was shown.
        activity.speechTextView.setText(R.string.txt_speech_tip);
        activity.hideSpeechLayout();
    }
}
