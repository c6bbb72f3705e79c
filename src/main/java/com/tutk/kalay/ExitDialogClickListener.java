package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

/**
 * Finishes the activity, then closes its dialog.
 */
class ExitDialogClickListener implements View.OnClickListener {

    final FisheyeLiveViewActivity activity;
    final AlertDialog dialog;

    ExitDialogClickListener(FisheyeLiveViewActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        dialog.dismiss();
    }

}
