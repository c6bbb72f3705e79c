/*
 * Click handler that dismisses the question dialog and then cancels the task in the dialog's
 * static pending-task field, if one is set.
 */
package com.tutk.kalay;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

    final QuestionDialog dialog;

    CancelDialogClickListener(QuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        if (QuestionDialog.pendingTask != null)
            QuestionDialog.pendingTask.cancel();
    }

}
