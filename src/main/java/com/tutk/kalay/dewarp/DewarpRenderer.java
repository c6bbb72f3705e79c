/*
 * Draws each frame through the library renderer, then, if the view has a capture pending, reads
 * back what was drawn and hands it to the capture listener.
 */
package com.tutk.kalay.dewarp;

import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.module.kidewarp.KIRender;

import javax.microedition.khronos.opengles.GL10;

class DewarpRenderer extends KIRender {

    final DewarpView view;

    DewarpRenderer(DewarpView view) {
        this.view = view;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (view.mShouldFetchBitmap) {
            Log.i(view.logTag, " 1111111 " + view.mWidth + " " + view.mHeight);


            // Cleared before reading, so one request yields one capture; a request made after this
            // point waits for the next render.
            view.mShouldFetchBitmap = false;

            Bitmap frame;
            // The capture is scaled to the last input frame's size, not to the view's size.
            frame = view.captureBitmap(gl,(int) view.mWidth,(int) view.mHeight);

            if (view.mBitmapListener != null && frame != null && view.mWidth > 0 && view.mHeight > 0) {
                view.mBitmapListener.onBitmapCaptured(frame, view.mShouldFetchFlag);
            }
        }

    }
}
