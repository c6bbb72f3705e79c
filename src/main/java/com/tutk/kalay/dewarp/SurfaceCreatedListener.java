/*
 * Called by the library renderer when its surface is created; sets the same ready, reapply and
 * created flags as the view's surfaceCreated.
 */
package com.tutk.kalay.dewarp;

import android.util.Log;

import com.tutk.module.kidewarp.KIRender;

class SurfaceCreatedListener implements KIRender.OnSurfaceCreatedListener {

    final DewarpView view;

    SurfaceCreatedListener(DewarpView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated() {
        view.mIsReady = true;
        view.mNeedSetMode = true;
        view.mIsSurfaceCreated = true;
        Log.i(view.logTag, "[OnSurfaceCreated]");
    }
}
