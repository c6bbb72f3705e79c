package com.tutk.IOTC;

import android.view.ScaleGestureDetector;

class MonitorScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final Monitor monitor;
    MonitorScaleListener(Monitor monitor) { this.monitor = monitor; }
    /**
     * Limits pinch zoom to between 1x and 4x. The factor is only applied while moving toward a
     * limit that has not yet been reached, and it is cut so the result lands exactly on the limit.
     * For example, at 3.5x a factor of 1.5 becomes 4/3.5, about 1.14.
     */
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        monitor.scaling = true;
        float upScale = monitor.getScale();
        float downScale = scaleGestureDetector.getScaleFactor();
        if ((upScale < 4.0f && downScale > 1) || (upScale > 1.0f && downScale < 1)) {
            if (downScale * upScale < 1.0f)
                downScale = 1.0f / upScale;
            if (downScale * upScale > 4.0f)
                downScale = 4.0f / upScale;
            monitor.matrix.postScale(downScale, downScale, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            // Re-centred after every scale step so zooming out never leaves the content off-centre
            // or leaves gaps.
            monitor.centerContent();
            monitor.setTransform(monitor.matrix);
        }
        return true;
    }
}
