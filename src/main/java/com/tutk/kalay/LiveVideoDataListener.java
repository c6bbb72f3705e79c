package com.tutk.kalay;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Hands each decoded frame of the shown channel to the dewarp view; the first frame marks the
 * live view as started.
 */
class LiveVideoDataListener extends InterfaceCtrl.SimpleIRegisterVideoDataListener {
    final FisheyeLiveViewActivity activity;

    LiveVideoDataListener(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveFrameData(Camera camera, int avIndex, Bitmap bitmap) {
        // Frames of other cameras or channels, and null bitmaps, are ignored.
        if (camera != activity.camera || avIndex != activity.channel || bitmap == null) {
            return;
        }
        // The size is read from every frame, so a change of resolution is seen at once.
        activity.videoWidth = bitmap.getWidth();
        activity.videoHeight = bitmap.getHeight();
        activity.liveStarted();
        // Without a dewarp view the frame is dropped, but its size is kept.
        if (activity.dewarpView != null) {
            activity.dewarpView.setBitmap(bitmap);
        }
    }
}
