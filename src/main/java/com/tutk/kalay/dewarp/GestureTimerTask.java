/*
 * Runs on the detector's timer 200 ms after a tap and reports a single tap, unless a quick second
 * touch cancels it first.
 */
package com.tutk.kalay.dewarp;

import java.util.TimerTask;

class GestureTimerTask extends TimerTask {

    final TouchGestureDetector detector;

    GestureTimerTask(TouchGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.callback.onSingleTap();
    }
}
