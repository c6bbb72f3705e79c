package com.tutk.kalay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tutk.onf.R;

/**
 * Call screen of a doorbell push: answering opens the camera's live view as a push launch (which
 * starts listening and talking for event type 2000); hanging up closes the screen.
 */
public class PhoneCallActivity extends Activity implements DialogInterface.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the launch intent carries extras. The same extras are passed on to the live view
        // on answering.
        String nickname = getIntent().getExtras().getString("dev_nickname");
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(getString(R.string.txt_doorbell_call, nickname))
                .setPositiveButton(R.string.txt_call_answer, this)
                .setNegativeButton(R.string.txt_call_hangup, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Set before the live view starts, so that it opens as a push launch.
            NewMultiViewActivity.isPushLaunch = true;
            Intent intent = new Intent(this, LiveViewNewActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
        // Both buttons close the call screen, because the dialog itself cannot be cancelled.
        finish();
    }
}
