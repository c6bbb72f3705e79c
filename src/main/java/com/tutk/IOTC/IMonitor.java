/*
 * attachCamera binds the view to a Camera and one of its channels, and deattachCamera releases it.
 * The other methods carry touch, tap, snapshot, dither and hardware-decoder settings to the view.
 */
package com.tutk.IOTC;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that shows one channel of a Camera.
 */
public interface IMonitor {
    void HorizontalScrollTouch(View v, MotionEvent event);

    void setOnGestureListener(GestureDetector onGestureListener);

    void attachCamera(Camera camera, int avIndex);

    void deattachCamera();

    void snapshot(String path);

    void SetOnMonitorClickListener(MonitorClickListener monitorClickListener);

    void enableDither(boolean onFlag);

    void resetCodec();

    void setMediaCodecListener(MediaCodecListener mediaCodecListener);

    void callSurfaceChange();
}
