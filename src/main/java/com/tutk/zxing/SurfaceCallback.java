package com.tutk.zxing;

import android.view.SurfaceHolder;

/**
 * Opens the camera once the preview surface exists, and notes when it is gone.
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
    private final ViewfinderView view;

    SurfaceCallback(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only when no surface is already noted, so a repeated callback does not
        // open it twice.
        if (!view.hasSurface) {
            view.hasSurface = true;
            view.initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared, so the next surfaceCreated opens the camera again; the camera
        // itself is not released here.
        view.hasSurface = false;
    }
}
