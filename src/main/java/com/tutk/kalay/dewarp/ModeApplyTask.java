/*
 * On the GL thread, applies mode, scale and offsets in that order, ignoring the values setScale
 * and offsetFrame return.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class ModeApplyTask implements Runnable {

    final DewarpView view;

    ModeApplyTask(DewarpView view) {
        this.view = view;
    }

    @Override
    public void run() {
        KIDewarp.setMode(view.mMode.ordinal());
        KIDewarp.setScale(view.mScale);
        KIDewarp.offsetFrame(view.offsetX, view.offsetY);
    }
}
