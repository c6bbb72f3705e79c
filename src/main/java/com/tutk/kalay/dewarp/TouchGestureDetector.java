/*
 * Tracks one touch sequence with a mode, a stillness flag and timestamps, and reports gestures to
 * a single callback. Drags are reported on each move as deltas from the last point, and pinches as
 * the ratio between successive finger spacings, at most once every 33 ms. A moving touch lifted
 * within 300 ms of its down is a fling. Single taps wait 200 ms on a timer thread so that a quick
 * next touch can cancel them, and a still touch lifted within 300 ms of the previous tap becomes a
 * double tap.
 */
package com.tutk.kalay.dewarp;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Classifies raw touches into drag, pinch, tap, double tap and fling. Here "still" is true while
 * the finger stays within 20 px of the down point.
 */
public class TouchGestureDetector {

    /**
     * Drag lasts from down until a second finger lands far enough away, zoom lasts until either
     * finger lifts, and idle lasts until the next down.
     */
    private final int modeIdle = 0;
    private final int modeDrag = 1;
    private final int modeZoom = 2;

    public interface GestureCallback {
        void onMove(float dx, float dy);

        void onSingleTap();

        void onFling(float vlx, float vly);

        void onZoom(float scale);

        void onDoubleTap();
    }

    /**
     * Also read by GestureTimerTask to report the tap.
     */
    GestureCallback callback;

    private PointF lastPoint = new PointF();
    private PointF downPoint = new PointF();

    /**
     * java.util.Timer runs every pending single-tap task on its one background thread.
     */
    private Timer timer = new Timer();

    private int mode = modeIdle;

    /**
     * Spacing at the previous zoom step; each ratio is measured against it, not against the start
     * of the pinch.
     */
    private float zoomDistance = 0.0f;
    private long lastZoomTime;
    /**
     * Time of the last tap lift, zeroed after a double tap so a third tap starts a new pair.
     */
    private long lastTapTime;
    private TimerTask singleTapTask;

    private boolean still = false;
    private long downTime;

    public TouchGestureDetector(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Distance between the first two pointers; the event must hold at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean handleTouch(MotionEvent event) {

        // Masking drops the pointer index, so events for any finger match the pointer-down and
        // pointer-up cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                still = true;

                downPoint.set(event.getX(), event.getY());
                lastPoint.set(event.getX(), event.getY());
                mode = modeDrag;

                downTime = System.currentTimeMillis();
                // A down within 200 ms of a tap cancels its pending single-tap report.
                if (System.currentTimeMillis() - lastTapTime < 200) {
                    if (singleTapTask != null) {
                        singleTapTask.cancel();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A quick swipe is a fling; a release without movement is a tap,
                // and a second tap within 300 ms is a double tap
                if (!still) {
                    // For example, down at (100, 400) and lift at (250, 380) within 300 ms gives
                    // onFling(150, -20); these are distances, not speeds. A slower moving lift
                    // reports nothing.
                    if (System.currentTimeMillis() - downTime < 300) {
                        float vlx = event.getX() - downPoint.x;
                        float vly = event.getY() - downPoint.y;
                        callback.onFling(vlx, vly);
                    }
                } else {
                    if (System.currentTimeMillis() - lastTapTime < 300) {
                        // Zeroed so the next tap cannot pair with this one.
                        lastTapTime = 0;
                        callback.onDoubleTap();
                    } else {
                        // Only one tap task is pending at a time.
                        if (singleTapTask != null) {
                            singleTapTask.cancel();
                        }
                        singleTapTask = new GestureTimerTask(this);
                        // Fires on the timer thread 200 ms later unless a down within 200 ms of
                        // this lift cancels it.
                        timer.schedule(singleTapTask, 200);
                        lastTapTime = System.currentTimeMillis();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                float dist = spacing(event);
                // A second finger makes the gesture a pinch, so its release is no tap.
                still = false;
                // Fingers closer than 10 px leave the mode as drag, so moves keep panning with the
                // first finger.
                if (dist > 10f) {
                    mode = modeZoom;
                    zoomDistance = dist;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the pinch, and the finger that stays down does not
                // resume dragging.
                mode = modeIdle;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                PointF currentPoint = new PointF();
                currentPoint.set(event.getX(), event.getY());

                if (Math.abs((int) currentPoint.x - (int) downPoint.x) > 20 ||
                        Math.abs((int) currentPoint.y - (int) downPoint.y) > 20) {
                    // Once cleared, it stays false until the next down.
                    still = false;
                }

                if (mode == modeDrag) {
                    // Deltas from the last move, not from the down point, so onMove receives
                    // increments.
                    float dx = (event.getX() - lastPoint.x);
                    float dy = (event.getY() - lastPoint.y);
                    callback.onMove(dx, dy);
                    lastPoint.set(event.getX(), event.getY());
                } else if (mode == modeZoom) {

                    long now = System.currentTimeMillis();

                    // A skipped step keeps zoomDistance, so the next accepted step measures the
                    // whole change since the last report.
                    if (now - lastZoomTime < 33) {
                        return true;
                    }

                    // Ignored when only one pointer is left, since spacing needs two.
                    if (event.getPointerCount() == 1) {
                        return true;
                    }

                    float dist = spacing(event);
                    // For example, spacing growing from 200 to 220 px gives a ratio of 1.1, and
                    // 220 becomes the base for the next step.
                    float ratio = dist / zoomDistance;
                    zoomDistance = dist;

                    callback.onZoom(ratio);
                    lastZoomTime = System.currentTimeMillis();
                }
                break;
            }

            default:
                // Other actions, such as cancel, are reported as unhandled and leave the state as
                // it was.
                return false;
        }
        return true;
    }


}
