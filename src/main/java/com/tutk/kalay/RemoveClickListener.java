package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tutk.onf.R;

/**
 * After a confirmation, calls onDeviceDeleted, which has the list remove the device (and unmap it
 * on the push server).
 */
class RemoveClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final EditDeviceActivity activity;

    RemoveClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setMessage(activity.getText(R.string.txtRemoveCamera))
                .setPositiveButton(activity.getText(R.string.btnYes), this)
                .setNegativeButton(activity.getText(R.string.btnNo), null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Yes has this listener; No just closes the dialog. The loading view shows while
        // onDeviceDeleted runs.
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.onDeviceDeleted();
    }
}
