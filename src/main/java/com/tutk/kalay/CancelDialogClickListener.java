package com.tutk.kalay;

import android.view.View;

/**
 * Closes the dialog and cancels the shared pending task when one exists.
 */
class CancelDialogClickListener implements View.OnClickListener {

    final ActivityTracker dialog;

    CancelDialogClickListener(ActivityTracker dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        if (ActivityTracker.pendingTask != null)
            ActivityTracker.pendingTask.cancel();
    }

}
