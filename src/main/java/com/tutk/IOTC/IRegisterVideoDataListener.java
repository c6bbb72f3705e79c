package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Video of a channel as received (frame info header and frame bytes) and as decoded.
 */
public interface IRegisterVideoDataListener {
    /**
     * isIFrame marks a key frame, the kind LocalRecording waits for before writing.
     */
    void receiveVideoFrameData(Camera camera, int avIndex, byte[] frameInfo, byte[] frameData, int frameSize, boolean isIFrame);

    void receiveFrameData(Camera camera, int avIndex, Bitmap bitmap);
}
