/*
 * Closes the add-device dialog and starts the scanner for a result. It passes the type given at
 * construction as dev_tmptype, which ScanCompletionListener forwards to AddDeviceActivity.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.view.View;

/**
 * "Scan QR code": opens qr_codeActivity on request 0; it passes AddDeviceActivity's result on.
 */
class ScanQrCodeClickListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final AddDeviceDialog dialog;
    final int type;

    ScanQrCodeClickListener(NewMultiViewActivity activity, AddDeviceDialog dialog, int type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it does not remain behind the scanner.
        dialog.dismiss();
        Intent intent = new Intent(activity, qr_codeActivity.class);
        intent.putExtra("dev_tmptype", type);
        activity.startActivityForResult(intent, 0);
    }
}
