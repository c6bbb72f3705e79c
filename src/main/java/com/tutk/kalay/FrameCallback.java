package com.tutk.kalay;

import android.graphics.Bitmap;

/**
 * Told when a device has a new frame (or a null bitmap to reload its saved snapshot).
 */
public interface FrameCallback {
    /**
     * avChannel tells which channel of the device the frame comes from.
     */
    void onFrameUpdate(int avChannel, Bitmap bmp);
}
