/*
 * On the GL thread, gives the library a new frame and, once after each surface creation, reapplies
 * the view's mode, scale and offsets.
 */
package com.tutk.kalay.dewarp;

import android.graphics.Bitmap;

import com.tutk.module.kidewarp.KIDewarp;

class FrameUpdateTask implements Runnable {

    final DewarpView view;
    final Bitmap bitmap;

    FrameUpdateTask(DewarpView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {

        KIDewarp.updateFrame(bitmap);
        if (view.mNeedSetMode) {
            KIDewarp.setMode(view.mMode.ordinal());
            // Unlike the gesture tasks, this does not store back the results of setScale and
            // offsetFrame.
            KIDewarp.setScale(view.mScale);
            KIDewarp.offsetFrame(view.offsetX, view.offsetY);
            view.mNeedSetMode = false;
        }
    }
}
