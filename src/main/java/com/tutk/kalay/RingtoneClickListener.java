/*
 * Shows the tone file names as a single-choice list with the stored choice checked. A pick writes
 * the chosen file name back under the same preferences file and key.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.tutk.onf.R;

/**
 * Chooses the tone of doorbell pushes; PushNotifier reads it from "tone_shpreference"/"sound".
 */
class RingtoneClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * The list shows these file names unchanged, and the dialog position is the index into this
     * array.
     */
    private static final String[] SOUNDS = {"dingling.mp3", "ring01.mp3", "ring02.mp3", "ring03.wav"};

    final EditDeviceActivity activity;

    RingtoneClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String sound = activity.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE).getString("sound", "");
        // An empty or unknown stored name leaves the first tone checked. Matching ignores case, so
        // a stored "RING02.MP3" checks index 2.
        int checked = 0;
        for (int i = 0; i < SOUNDS.length; i++) {
            if (SOUNDS[i].equalsIgnoreCase(sound)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle(activity.getText(R.string.txtRingtone))
                .setSingleChoiceItems(SOUNDS, checked, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE).edit();
        editor.putString("sound", SOUNDS[which]);
        // commit writes synchronously, so the choice is saved before the dialog closes.
        editor.commit();
        dialog.dismiss();
    }
}
