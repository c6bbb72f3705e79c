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

        CamProfile profile = new CamProfile();
        synchronized (view) {
            // Frames of another size may have come since; their profile stays.
            if (view.mWidth == bitmap.getWidth() && view.mHeight == bitmap.getHeight()) {
                view.mProfile = profile;
            }
        }
        KIDewarp.adjustCenter(bitmap, profile);
        // Saved under the size of the frame it was computed from.
        ProfileStore.saveProfile(view.mContext, view.mUID, bitmap.getWidth(),
                bitmap.getHeight(), profile);
        view.queueEvent(new CamProfileApplyTask(this));
        view.requestRender();
    }
}
