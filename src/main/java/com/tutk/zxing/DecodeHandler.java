/*
 * Decodes camera preview frames on the decode thread whose looper this handler is built on. The
 * camera calls onPreviewFrame once per one-shot request; it packs the frame bytes and the preview
 * width and height into a DECODE message to this same handler. handleMessage then decodes that
 * message with a single MultiFormatReader, whose hints are set once in the constructor. The
 * CaptureHandler gets DECODE_SUCCEEDED or DECODE_FAILED back, and after a failure it asks for the
 * next frame, so frames are decoded one at a time.
 */
package com.tutk.zxing;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * The decode thread's handler: takes a preview frame (YUV, as the camera gives it) and answers
 * the CaptureHandler with DECODE_SUCCEEDED (the result and a thumbnail of the frame) or
 * DECODE_FAILED.
 */
final class DecodeHandler extends Handler implements Camera.PreviewCallback {
    /**
     * Bundle key of the thumbnail in the success reply; CaptureHandler reads the bitmap back under
     * this same constant.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";
    private final CaptureHandler captureHandler;
    /**
     * Used only on the decode thread, one frame at a time, so its state is never shared between
     * threads.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, CaptureHandler captureHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.captureHandler = captureHandler;
        reader.setHints(hints);
    }

    /**
     * Called on the thread that opened the camera; the frame is passed to the decode thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read while the camera is at hand and sent as arg1 and arg2 with the bytes as
        // obj, so handleMessage never touches the camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        obtainMessage(CaptureHandler.DECODE, size.width, size.height, data).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != CaptureHandler.DECODE) {
            return;
        }
        int width = message.arg1;
        int height = message.arg2;
        // The crop starts at 0,0 and spans the full width and height, so the whole frame is read;
        // the luminance source takes the first width*height bytes as the Y plane, and false means
        // the frame is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
                width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // renderThumbnail scales the luminance down by two in each direction, so a 640x480
            // preview gives a 320x240 greyscale bitmap.
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // The reply targets captureHandler, so it is handled on the main looper, not here.
            Message reply = Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            bundle.putParcelable(BARCODE_BITMAP, barcode);
            reply.setData(bundle);
            reply.sendToTarget();
        } catch (ReaderException e) {
            // Any ReaderException (no code found, a bad checksum or format) counts as a miss, and
            // CaptureHandler answers it by requesting another frame.
            captureHandler.sendEmptyMessage(CaptureHandler.DECODE_FAILED);
        } finally {
            // Runs after a success and after a miss alike, so nothing one frame leaves in the
            // reader carries over to the next.
            reader.reset();
        }
    }
}
