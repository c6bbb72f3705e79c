package com.tutk.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the QR scan: opens the back camera on the preview surface, hands single preview
 * frames and auto-focus results on, and gives the square of the screen the code is framed in.
 */
public final class CameraManager {
    /**
     * Null until init is called; get() returns null before that.
     */
    private static CameraManager cameraManager;
    private final Context context;
    private final AutoFocusHandler autoFocusHandler = new AutoFocusHandler();
    private Camera camera;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Makes the instance on the first call; later calls keep it.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context, so the instance keeps no activity alive after it finishes.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera, if not open yet, and starts its preview on the holder's surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            // The preview display has to be set before startPreview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    /**
     * Stops the preview and releases the camera, so it is held only while scanning.
     */
    public void stopPreview() {
        if (camera != null) {
            // Cleared first so no frame is handed to the decode handler once the camera is
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so the next openDriver opens the camera again, and frame, focus and framing
            // requests do nothing until then.
            camera = null;
        }
    }

    /**
     * The next preview frame goes to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * Focuses once; the result reaches the handler as message what.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null) {
            // Each call replaces the target handler and message, so only the latest caller gets
            // the focus result.
            autoFocusHandler.setHandler(handler, what);
            camera.autoFocus(autoFocusHandler);
        }
    }

    /**
     * A centred square of three fifths of the screen's shorter side, or null while no camera is
     * open.
     */
    public Rect getFramingRect() {
        if (camera == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This uses display size, not preview size. For example, 1080 × 1920 gives side 648, left
        // 216 and top 636.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
