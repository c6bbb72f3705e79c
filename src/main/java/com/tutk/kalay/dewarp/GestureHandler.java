/*
 * Turns detected gestures into changes of the view's offset, scale and zoom fields; each change is
 * followed by a queued GL task that hands the new values to the library, and by a render request.
 * Taps reach the click listener through the view's handler, and flings start a repeating task on
 * the view's scheduler.
 */
package com.tutk.kalay.dewarp;

import android.util.Log;

import com.tutk.module.kidewarp.KIDewarp.KIDewarpMode;

import java.util.concurrent.TimeUnit;

class GestureHandler implements TouchGestureDetector.GestureCallback {

    final DewarpView view;

    GestureHandler(DewarpView view) {
        this.view = view;
    }

    @Override
    public void onMove(float dx, float dy) {
        if (!view.mIsReady) {
            return;
        }
        Log.e("Toco", "mGestureListener--onMove---:");
        // A drag stops any fling; cancel(false) lets a tick that is already running finish.
        if (view.mFlingFuture != null) {
            view.mFlingFuture.cancel(false);
        }
        if (view.mMode == KIDewarpMode.KIDewarp_Sphere) {
            Log.e("Toco", "mGestureListener--onMove---mMode == KIDewarp_Sphere:");
            // Sphere drags use a factor of 3 horizontally and 2/scale vertically: a 100 px drag
            // down a 1000 px tall view at scale 2 adds 0.1 to offsetY, which is never left below 0
            // here.
            view.offsetX += (dx / view.mRender.getViewWidth()) * 3;
            view.offsetY += (dy / view.mRender.getViewHeight()) * (2 / view.mScale);
            if (view.offsetY < 0) {
                view.offsetY = 0;
            }
        } else if (view.mMode == KIDewarpMode.KIDewarp_Pano) {
            // Pano pans only horizontally, at a sixth of the sphere rate.
            view.offsetX += (dx / view.mRender.getViewWidth()) * 0.5f;
        } else if (view.mMode == KIDewarpMode.KIDewarp_Flat) {
            // dragging does not move the flat view
        } else if (view.mMode == KIDewarpMode.KIDewarp_Orig) {
            // dragging does not move the original view
        }
        // Queued in every mode, including flat and original where the offsets did not change.
        view.queueEvent(new OffsetUpdateTask(this));
        view.requestRender();
    }

    @Override
    public void onSingleTap() {
        if (!view.mIsReady)
            return;

        if (view.mClickListener != null) {
            // Called from the detector's timer thread, so the click is posted to the view's
            // handler.
            view.handler.post(new ClickNotifyTask(this));
        }

    }

    @Override
    public void onFling(float vlx, float vly) {

        if (view.mFlingFuture != null) {
            view.mFlingFuture.cancel(false);
        }
        // 25 ticks at 33 ms make a fling last about 0.8 s; only the horizontal distance drives it.
        view.scrollSteps = 25;
        view.mFlingFuture = view.mScheduler.scheduleAtFixedRate(new FlingTask(this, vlx), 0, 33L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onZoom(float scale) {
        if (!view.mIsReady) {
            return;
        }
        // Pinch steps multiply, e.g. steps of 1.1 and 1.2 give 1.32 times the starting scale; the
        // GL task then keeps the library's returned value.
        view.mScale *= scale;
        Log.e("Toco", "mGestureListener--onZoom---:");
        view.queueEvent(new ScaleUpdateTask(this));
        view.requestRender();
    }

    @Override
    public void onDoubleTap() {
        if (!view.mIsReady) {
            return;
        }

        // Toggle between zoomed out and the maximum zoom
        if (view.mIsZoomMode) {
            view.mIsZoomMode = false;
            // The GL task replaces this 0.1 with whatever setScale returns.
            view.mScale = 0.1f;
        } else {
            view.mIsZoomMode = true;
            view.mScale = view.mScaleMax;
        }

        Log.e("Toco", "SCALE_MAX:" + view.mScaleMax + "----setSCALE_MAX--SCALE_MAX---:" + view.mScale);

        Log.e("Toco", "mGestureListener--onDoubleClick---mScale:" + view.mScale);

        view.queueEvent(new DoubleTapScaleTask(this));
        view.requestRender();
    }
}
