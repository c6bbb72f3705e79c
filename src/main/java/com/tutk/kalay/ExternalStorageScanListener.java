/*
 * Called when a media scan of a saved file finishes: it broadcasts a media-scan request for the
 * file's path, logs the path and URI, and posts message 98 to the activity's handler.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;

class ExternalStorageScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final FisheyeLiveViewActivity holder;

    ExternalStorageScanListener(FisheyeLiveViewActivity holder) {
        this.holder = holder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.holder.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        AppLog.debug("ExternalStorage", "Scanned " + path + ":");
        AppLog.debug("ExternalStorage", "-> uri=" + uri);
        // obtainMessage takes a pooled Message already bound to that handler.
        Message message = this.holder.handler.obtainMessage();
        message.what = 98;
        this.holder.handler.sendMessage(message);
    }
}
