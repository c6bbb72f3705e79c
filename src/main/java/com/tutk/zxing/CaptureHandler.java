package com.tutk.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs one scan on the main thread: asks the camera for preview frames, which a decode thread
 * reads, until one holds a code; keeps the camera focusing meanwhile. The result goes to the
 * view's handleResult.
 */
final class CaptureHandler extends Handler {
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    private final ViewfinderView view;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private boolean running = true;

    /**
     * Null formats or character set leave the decoder's defaults (every format).
     */
    CaptureHandler(ViewfinderView view, Vector<BarcodeFormat> formats, String characterSet) {
        // The main looper, so handleResult and the camera requests always run on the UI thread,
        // whichever thread builds this.
        super(Looper.getMainLooper());
        this.view = view;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Decoding has its own thread so that frame work does not block the UI.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
        // CameraManager.init must have run; while no camera is open, these requests do nothing and
        // the scan never begins.
        CameraManager.get().requestPreviewFrame(decodeHandler);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
    }

    @Override
    public void handleMessage(Message message) {
        // Once a code is found or stop() has run, replies that were already queued are dropped.
        if (!running) {
            return;
        }
        switch (message.what) {
            case AUTO_FOCUS:
                // Each focus result asks for another, so the camera keeps focusing until the scan
                // ends.
                CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                break;
            case DECODE_SUCCEEDED:
                // Cleared before handing over the result, so no later message requests another
                // frame.
                running = false;
                Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
                view.handleResult((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // Only a failed frame asks for the next one, so at most one frame is decoded at a
                // time.
                CameraManager.get().requestPreviewFrame(decodeHandler);
                break;
        }
    }

    /**
     * Ends the scan: the decode thread quits and pending messages are dropped.
     */
    void stop() {
        running = false;
        // Decode requests not yet handled are dropped; a reply from a decode still running is
        // ignored through running.
        decodeThread.quit();
        removeMessages(AUTO_FOCUS);
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
