package com.tutk.kalay;

import android.content.Intent;
import android.view.View;

/**
 * "Add by UID": opens AddDeviceActivity on request 0, whose result adds the camera to the list.
 */
class AddByUidClickListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final AddDeviceDialog dialog;
    final int type;

    AddByUidClickListener(NewMultiViewActivity activity, AddDeviceDialog dialog, int type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the next screen opens.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        // The type given to this listener travels to AddDeviceActivity as extra dev_tmptype.
        intent.putExtra("dev_tmptype", type);
        activity.startActivityForResult(intent, 0);
    }
}
