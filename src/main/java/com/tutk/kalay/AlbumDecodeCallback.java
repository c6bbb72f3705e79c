package com.tutk.kalay;

import android.widget.Toast;

import com.tutk.onf.R;
import com.tutk.zxing.QrImageDecoder;

/**
 * The code read from an album picture is a UID to add; a picture without one gets the "no QR
 * code" toast.
 */
class AlbumDecodeCallback implements QrImageDecoder.DecodeCallback {
    final qr_codeActivity activity;

    AlbumDecodeCallback(qr_codeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecoded(String text) {
        // The same path as a camera scan, so an album code is added the same way as a scanned one.
        ScanCompletionListener.openAddDevice(this.activity, text);
    }

    @Override
    public void onFailed() {
        Toast.makeText(this.activity, this.activity.getText(R.string.tips_no_qrcode).toString(), Toast.LENGTH_SHORT).show();
    }
}
