/*
 * On the GL thread, applies a fling tick's offsets, takes the library's adjusted pair when it
 * returns one, and requests the next render.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp;

class OffsetRedrawTask implements Runnable {

    final FlingTask fling;

    OffsetRedrawTask(FlingTask callback) {
        this.fling = callback;
    }

    @Override
    public void run() {
        float offsets[] = KIDewarp.offsetFrame(fling.gestureHandler.view.offsetX,
                fling.gestureHandler.view.offsetY);
        // A null result leaves the view's offsets as the fling set them.
        if (offsets != null) {
            fling.gestureHandler.view.offsetX = offsets[0];
            fling.gestureHandler.view.offsetY = offsets[1];
        }


        fling.gestureHandler.view.requestRender();
    }
}
