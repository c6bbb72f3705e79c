/*
 * Turns pinch steps into zoom on a Monitor's matrix, keeping the scale within 1x to 4x: a step
 * applies only when it moves toward the open side and is trimmed at the limit, e.g. at 3.5x a
 * factor 1.25 becomes 4/3.5, about 1.143. It scales about the pinch focus, recentres, applies the
 * transform and sets monitor.scaling.
 */
package com.tutk.IOTC;

import android.view.ScaleGestureDetector;

class MonitorScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final Monitor monitor;
    MonitorScaleListener(Monitor monitor) { this.monitor = monitor; }
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        monitor.scaling = true;
        float scale = monitor.getScale();
        float factor = scaleGestureDetector.getScaleFactor();
        if ((scale < 4.0f && factor > 1) || (scale > 1.0f && factor < 1)) {
            if (factor * scale < 1.0f)
                factor = 1.0f / scale;
            if (factor * scale > 4.0f)
                factor = 4.0f / scale;
            monitor.matrix.postScale(factor, factor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            monitor.centerContent();
            monitor.setTransform(monitor.matrix);
        }
        return true;
    }
}
