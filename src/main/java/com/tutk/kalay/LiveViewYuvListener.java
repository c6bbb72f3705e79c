package com.tutk.kalay;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.tools.YuvBufferPool;

/**
 * Keeps the last decoded I420 frame of the shown channel in a pooled buffer, with its size.
 */
class LiveViewYuvListener implements InterfaceCtrl.OnDecoderYuvListener {
    final LiveViewNewActivity activity;

    LiveViewYuvListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void outputDecodeVideoYUVData(Camera camera, byte[] yuvData, int width, int height, long timestamp, int channel, boolean isG711) {
        // Null buffers and frames of other channels are ignored.
        if (yuvData == null || channel != activity.channel) {
            return;
        }
        // The copy is exactly yuvData.length bytes; for a 640x480 I420 frame that is 640 * 480 *
        // 1.5 = 460800.
        byte[] frame = YuvBufferPool.obtain(yuvData.length);
        System.arraycopy(yuvData, 0, frame, 0, yuvData.length);
        activity.videoWidth = width;
        activity.videoHeight = height;
    }
}
