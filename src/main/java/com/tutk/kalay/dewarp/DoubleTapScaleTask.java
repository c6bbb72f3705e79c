/*
 * On the GL thread, applies the double-tap scale and keeps whatever value the library returns as
 * the view's scale.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class DoubleTapScaleTask implements Runnable {

    final GestureHandler gesture;

    DoubleTapScaleTask(GestureHandler callback) {
        this.gesture = callback;
    }

    @Override
    public void run() {
        gesture.view.mScale = KIDewarp.setScale(gesture.view.mScale);
    }
}
