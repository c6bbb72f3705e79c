package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;

import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * The Monitor that layouts hold (R.id.mVideoMonitor), driven through TK_ methods and one
 * SimpleMonitorListener for taps, shown frames and zoom.
 */
public class VideoMonitor extends Monitor implements InterfaceCtrl.OnPlaySuccessListener {
    private InterfaceCtrl.SimpleMonitorListener monitorListener = null;

    public VideoMonitor(Context context) {
        super(context);
    }

    public VideoMonitor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void TK_setMonitorListener(InterfaceCtrl.SimpleMonitorListener listener) {
        monitorListener = listener;
        // One listener serves taps, shown frames and zoom level.
        SetOnMonitorClickListener(listener);
        // This monitor hears every shown frame itself and passes it on as monitorIsReady.
        setOnPlaySuccessListener(this);
    }

    public void TK_attachCamera(Camera camera, int channel) {
        attachCamera(camera, channel);
    }

    public void TK_deattachCamera() {
        deattachCamera();
    }

    /**
     * Back to scale 1 with the content in place.
     */
    public void scaleReset() {
        // Resetting Monitor's matrix to identity undoes both zoom and pan.
        matrix.reset();
        setTransform(matrix);
        if (monitorListener != null) {
            // Reports the new level, so the listener's zoom display matches the view.
            monitorListener.returnScaleLevel(getScale());
        }
    }

    /**
     * Called by Monitor for every frame shown.
     */
    @Override
    public void onSuccess(int avIndex) {
        // With no listener set through TK_setMonitorListener, the event is dropped.
        if (monitorListener != null) {
            monitorListener.monitorIsReady(avIndex, true);
        }
    }
}
