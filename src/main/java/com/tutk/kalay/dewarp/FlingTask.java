/*
 * One tick of a fling, run every 33 ms by the view's scheduler. Each tick moves offsetX by a share
 * of the swipe distance and queues a GL task that applies the offsets and redraws. Only sphere and
 * pano modes move, but every mode uses up a step and queues the task.
 */
package com.tutk.kalay.dewarp;

import com.tutk.module.kidewarp.KIDewarp.KIDewarpMode;

import java.util.TimerTask;

class FlingTask extends TimerTask {

    final GestureHandler gestureHandler;
    /**
     * Horizontal distance in pixels from touch down to lift, used as the base of each step.
     */
    final float stepPerTick;

    FlingTask(GestureHandler callback, float velX) {
        this.gestureHandler = callback;
        stepPerTick = velX;
    }

    @Override
    public void run() {

        // Cancels its own schedule when no steps are left; a new fling cancels this one and sets
        // the count back to 25 first.
        if (gestureHandler.view.scrollSteps <= 0) {
            gestureHandler.view.mFlingFuture.cancel(false);
            return;
        }
        gestureHandler.view.scrollSteps--;

        // The step shrinks as the remaining steps run out, so the fling slows down
        if (gestureHandler.view.mMode == KIDewarpMode.KIDewarp_Sphere) {
            // Sphere example, 300 px swipe, 1000 px tall view: the first 16 ticks add 0.1 each,
            // the next 5 add 0.06, and the last 4 add 0.03.
            if (gestureHandler.view.scrollSteps <= 3) {
                gestureHandler.view.offsetX += (stepPerTick / 10.0f) / gestureHandler.view.mRender.getViewHeight();
            } else if (gestureHandler.view.scrollSteps <= 8 && gestureHandler.view.scrollSteps > 3) {
                gestureHandler.view.offsetX += (stepPerTick / 5.0f) / gestureHandler.view.mRender.getViewHeight();
            } else {
                gestureHandler.view.offsetX += (stepPerTick / 3.0f) / gestureHandler.view.mRender.getViewHeight();
            }
        } else if (gestureHandler.view.mMode == KIDewarpMode.KIDewarp_Pano) {
            // Pano divides by 20 to 25 instead of 3 to 10, so the same swipe moves it much less.
            if (gestureHandler.view.scrollSteps <= 3) {
                gestureHandler.view.offsetX += (stepPerTick / 25.0f) / gestureHandler.view.mRender.getViewHeight();

            } else if (gestureHandler.view.scrollSteps <= 8 && gestureHandler.view.scrollSteps > 3) {
                gestureHandler.view.offsetX += (stepPerTick / 23.0f) / gestureHandler.view.mRender.getViewHeight();

            } else {
                gestureHandler.view.offsetX += (stepPerTick / 20.0f) / gestureHandler.view.mRender.getViewHeight();

            }

        }

        // No render request here; the GL task requests one after it writes back the offsets the
        // library returns.
        gestureHandler.view.queueEvent(new OffsetRedrawTask(this));
    }

}
