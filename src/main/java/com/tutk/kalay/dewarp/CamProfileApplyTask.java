/*
 * Runs on the GL thread once a background calibration finishes, and hands the view's current
 * profile, rather than the task's own, to the dewarp library.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class CamProfileApplyTask implements Runnable {

    final CalibrationTask calibration;

    CamProfileApplyTask(CalibrationTask calibration) {
        this.calibration = calibration;
    }

    @Override
    public void run() {
        KIDewarp.setCamProfile(calibration.view.mProfile);
    }
}
