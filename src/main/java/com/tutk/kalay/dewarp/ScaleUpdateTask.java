/*
 * On the GL thread, applies a pinch's scale and stores the value the library returns as the view's
 * scale.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class ScaleUpdateTask implements Runnable {

    final GestureHandler gesture;

    ScaleUpdateTask(GestureHandler callback) {
        this.gesture = callback;
    }

    @Override
    public void run() {
        gesture.view.mScale = KIDewarp.setScale(gesture.view.mScale);
    }
}
