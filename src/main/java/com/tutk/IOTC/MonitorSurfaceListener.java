package com.tutk.IOTC;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * Hands the Monitor to its camera once the surface exists, if a camera is already attached; the
 * other order is handled by Monitor.attachCamera.
 */
class MonitorSurfaceListener implements TextureView.SurfaceTextureListener {
    final Monitor monitor;

    MonitorSurfaceListener(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // surfaceReady tells Monitor.attachCamera whether it can hand the view over itself.
        monitor.surfaceReady = true;
        // Both orders end in one setTextureView; this one runs when the camera was attached first.
        if (monitor.attached && monitor.camera != null) {
            monitor.camera.setTextureView(monitor, monitor.avIndex);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * The camera stops drawing into the view before its surface goes away.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        monitor.surfaceReady = false;
        if (monitor.camera != null) {
            monitor.camera.setTextureView(null, monitor.avIndex);
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
