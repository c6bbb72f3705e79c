package com.tutk.kalay.dewarp;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.module.kidewarp.CamProfile;
import com.tutk.module.kidewarp.KIDewarp;

/**
 * Computes a profile from one frame off the GL thread, saves it, then applies it on the GL thread.
 */
class CalibrationTask implements Runnable {

    final DewarpView view;
    final Bitmap bitmap;


    CalibrationTask(DewarpView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Log.i(view.logTag, "[setBitmap]-1");

        view.mProfile = new CamProfile();
        KIDewarp.adjustCenter(bitmap, view.mProfile);
        // Saved under the current frame size, which setBitmap set before submitting.
        ProfileStore.saveProfile(view.mContext, view.mUID, (int) view.mWidth,
                (int) view.mHeight, view.mProfile);
        view.queueEvent(new CamProfileApplyTask(this));
        view.requestRender();
    }
}
