package com.tutk.IOTC;

/**
 * Told when a snapshot requested from the camera has been written.
 */
public interface CameraListener {
    /**
     * Called on the thread that drew the frame, even when the file could not be written.
     */
    void OnSnapshotComplete();
}
