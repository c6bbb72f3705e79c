/*
 * Runs a frame draw for LiveViewRgbListener: it records the frame size on the activity and copies
 * the RGBA bytes into a temporary bitmap. It stretches the bitmap over the monitor's canvas, posts
 * it and frees the bitmap.
 */
package com.tutk.kalay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Draws one decoded RGBA frame onto the live view's monitor, scaled to it.
 */
class FrameDrawTask implements Runnable {
    final LiveViewRgbListener listener;
    final byte[] rgbData;
    final int width;
    final int height;
    final boolean isG711;

    FrameDrawTask(LiveViewRgbListener listener, byte[] rgbData, int width, int height, boolean isG711) {
        this.listener = listener;
        this.rgbData = rgbData;
        this.width = width;
        this.height = height;
        this.isG711 = isG711;
    }

    @Override
    public void run() {
        LiveViewNewActivity activity = listener.activity;
        // At 4 bytes per pixel, 640x480 needs 1,228,800 bytes. A shorter buffer or a missing
        // monitor skips the frame, and the stored size stays unchanged.
        if (activity.videoMonitor == null || rgbData.length < width * height * 4) {
            return;
        }
        activity.videoWidth = width;
        activity.videoHeight = height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbData, 0, width * height * 4));
        Canvas canvas = activity.videoMonitor.lockCanvas();
        if (canvas != null) {
            // A null source draws the whole bitmap, and the target rect fills the canvas, so the
            // aspect ratio follows the canvas.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            activity.videoMonitor.unlockCanvasAndPost(canvas);
        }
        // Frees the per-frame bitmap's pixels once the canvas is posted.
        bitmap.recycle();
    }
}
