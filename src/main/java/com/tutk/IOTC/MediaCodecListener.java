package com.tutk.IOTC;

/**
 * Events of hardware decoding: no decoder for the stream, first frame shown, zoom changed.
 */
public interface MediaCodecListener {
    /**
     * Hardware decoding cannot be used for this stream.
     */
    void Unavailable();

    void monitorIsReady();

    /**
     * scale is the new zoom factor; 1 means not zoomed.
     */
    void zoomSurface(float scale);
}
