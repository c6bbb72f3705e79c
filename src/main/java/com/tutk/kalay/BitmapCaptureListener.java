package com.tutk.kalay;

import android.graphics.Bitmap;

/**
 * Receives a frame captured from the dewarp view; isOnKeyBack is the flag the capture was
 * requested with.
 */
public interface BitmapCaptureListener {
    void onBitmapCaptured(Bitmap bitmap, boolean isOnKeyBack);
}
