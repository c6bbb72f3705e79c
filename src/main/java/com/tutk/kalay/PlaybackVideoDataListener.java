package com.tutk.kalay;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Works out the play position from the frame timestamps (ms, frame info offset 12) of the event's
 * channel: seconds since its first frame, plus where the stream was started.
 */
class PlaybackVideoDataListener extends InterfaceCtrl.SimpleIRegisterVideoDataListener {
    final PlaybackNewActivity activity;

    PlaybackVideoDataListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveVideoFrameData(Camera camera, int avIndex, byte[] frameInfo, byte[] frameData, int frameSize, boolean isIFrame) {
        // Frames of other channels are skipped, and so is frame info under 16 bytes, which has no
        // timestamp at offset 12.
        if (avIndex != activity.streamHandle || frameInfo == null || frameInfo.length < 16) {
            return;
        }
        int timestamp = Packet.byteArrayToInt_Little(frameInfo, 12);
        // 0 means no base yet, so the first frame of a stream sets it.
        if (activity.timeOffset == 0) {
            activity.timeOffset = timestamp;
        }
        // For example, a start of 30000 ms, a base of 5000 and a timestamp of 12500 give 30 + 7 =
        // 37 seconds.
        int position = (int) (activity.startTimeMillis / 1000) + (timestamp - activity.timeOffset) / 1000;
        // The UI is posted to only when the whole second changes.
        if (position != activity.playPosition) {
            activity.playPosition = position;
            activity.runOnUiThread(activity.positionUpdateRunnable);
        }
    }
}
