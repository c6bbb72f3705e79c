/*
 * On the GL thread, hands the drag offsets to the library and writes back the pair it returns, so
 * later gestures build on those values.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class OffsetUpdateTask implements Runnable {

    final GestureHandler gesture;

    OffsetUpdateTask(GestureHandler callback) {
        this.gesture = callback;
    }

    @Override
    public void run() {
        float offsets[] = KIDewarp.offsetFrame(gesture.view.offsetX, gesture.view.offsetY);
        // On null, the values computed by the gesture stay.
        if (offsets != null) {
            gesture.view.offsetX = offsets[0];
            gesture.view.offsetY = offsets[1];
        }
    }
}
