/*
 * The cancel button of the add-device dialog leaves the closing to NewMultiViewActivity.
 */
package com.tutk.kalay;

import android.view.View;

/**
 * Closes the add-device dialog.
 */
class AddDeviceCancelListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final AddDeviceDialog dialog;

    AddDeviceCancelListener(NewMultiViewActivity activity, AddDeviceDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Unlike AddByUidClickListener, this does not call dialog.dismiss() itself.
        activity.dismissDialog(dialog);
    }
}
