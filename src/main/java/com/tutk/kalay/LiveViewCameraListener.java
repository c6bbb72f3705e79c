package com.tutk.kalay;

import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Set on the camera before a snapshot; the tip is shown by message 98, sent when the snapshot
 * call succeeds, so completion is only logged here.
 */
class LiveViewCameraListener extends InterfaceCtrl.SimpleCameraListener {
    final LiveViewNewActivity activity;

    LiveViewCameraListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnSnapshotComplete() {
        // No UI work here: message 98 already showed the tip when the call succeeded.
        AppLog.debug("LiveViewNewActivity", "==== OnSnapshotComplete ====");
    }
}
