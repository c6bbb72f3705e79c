package com.tutk.IOTC;

/**
 * The outcome of decoding one video frame: its size, or success false when it could not be
 * decoded.
 */
public interface OnDecodeListener {
    /**
     * width and height carry a frame size only when success is true.
     */
    void onDecodeResult(Camera camera, int avIndex, int width, int height, boolean success);
}
