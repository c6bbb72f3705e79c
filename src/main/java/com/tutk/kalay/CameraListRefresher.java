package com.tutk.kalay;

/**
 * Tells the activity that the camera list is to be shown again (onDataLoaded).
 */
class CameraListRefresher implements Runnable {

    /**
     * Held strongly, so a pending post keeps the activity alive until it runs.
     */
    final InitCamActivity activity;

    CameraListRefresher(InitCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onDataLoaded();
    }
}
