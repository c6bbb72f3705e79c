/*
 * Queued from setBitmap when a stored profile was found for a new frame size; on the GL thread it
 * passes the view's profile to the library.
 */
package com.tutk.kalay.dewarp;

import android.util.Log;

import com.tutk.module.kidewarp.KIDewarp;

class CamProfileUploadTask implements Runnable {

    final DewarpView view;

    CamProfileUploadTask(DewarpView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Log.i(view.logTag, "[setBitmap]-2");
        KIDewarp.setCamProfile(view.mProfile);
    }
}
