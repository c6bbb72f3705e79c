package com.tutk.kalay;

import android.view.View;

/**
 * The "Album" link of the QR scan: opens the image picker.
 */
class AlbumClickListener implements View.OnClickListener {
    final qr_codeActivity activity;

    AlbumClickListener(qr_codeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openImagePicker();
    }
}
