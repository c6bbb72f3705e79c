package com.tutk.kalay;

import android.view.View;

import com.tutk.onf.R;

/**
 * The two buttons of an OkCancelWarningDialog: OK reports onConfirm, cancel reports onCancel. The
 * detach report is switched off first, so each press is reported once; the listener closes the
 * dialog.
 */
class DialogClickHandler implements View.OnClickListener {
    final OkCancelWarningDialog dialog;

    DialogClickHandler(OkCancelWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Cleared before reporting, so closing the dialog does not report a second time through
        // the detach path.
        this.dialog.notifyOnDetach = false;
        if (v.getId() == R.id.btnOK) {
            this.dialog.onOkPressed(this.dialog, null);
        } else {
            this.dialog.onCancelPressed(this.dialog);
        }
    }
}
