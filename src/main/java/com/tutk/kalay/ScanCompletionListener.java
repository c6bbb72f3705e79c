package com.tutk.kalay;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.tutk.zxing.ViewfinderView;

/**
 * A code read by the camera preview is the UID of the camera to add: AddDeviceActivity opens with
 * it (request 0) and its result goes back through qr_codeActivity.onActivityResult.
 */
class ScanCompletionListener implements ViewfinderView.ScanCompletionListener {
    final qr_codeActivity activity;

    ScanCompletionListener(qr_codeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletionScan(Result rawResult, Bitmap barcode) {
        // The scanned text is passed on unchanged.
        openAddDevice(this.activity, rawResult.getText());
    }

    /**
     * Opens AddDeviceActivity with the scanned text as SCAN_RESULT and the device type the scan was
     * opened with.
     */
    static void openAddDevice(qr_codeActivity activity, String text) {
        Intent intent = new Intent(activity, AddDeviceActivity.class);
        intent.putExtra("SCAN_RESULT", text);
        // Falls back to type 0 when the scan was opened without one.
        intent.putExtra("dev_tmptype", activity.getIntent().getIntExtra("dev_tmptype", 0));
        activity.startActivityForResult(intent, 0);
    }
}
