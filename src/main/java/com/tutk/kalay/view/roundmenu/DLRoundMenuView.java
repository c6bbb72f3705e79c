/*
 * Draws a grey disc split into four sectors by two diagonal lines, with a smaller centre disc, and
 * turns touches into menu events. ACTION_DOWN records the touched sector and posts a delayed
 * runnable. If the runnable fires before the finger lifts, the press becomes a long click, and the
 * lift or cancel then reports its release instead of a click. The position reported on release is
 * always the one taken at ACTION_DOWN, wherever the finger moved since.
 */
package com.tutk.kalay.view.roundmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A round menu of four sectors, 0 up, 1 right, 2 down, 3 left, around a centre (-1). A tap
 * reports a click; a press held longer than the long-press timeout reports a long click and,
 * on release, its end.
 */
public class DLRoundMenuView extends View {

    public interface OnMenuClickListener {
        void OnMenuClick(int position);
    }

    public interface OnMenuLongClickListener {
        void OnMenuLongClick(int position);

        void OnMenuLongClickRelease(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMenuClickListener menuClickListener;
    private OnMenuLongClickListener menuLongClickListener;
    /**
     * Starts at -1, which is also the value for the centre, so it does not mark the absence of a
     * press.
     */
    private int pressedPosition = -1;
    /**
     * Set only by longPressRunnable. ACTION_UP and ACTION_CANCEL read it to decide between
     * reporting a release and reporting a click.
     */
    private boolean longPressed = false;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (menuLongClickListener != null) {
                menuLongClickListener.OnMenuLongClick(pressedPosition);
            }
        }
    };

    public DLRoundMenuView(Context context) {
        super(context);
    }

    public DLRoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnMenuLongClickListener(OnMenuLongClickListener listener) {
        menuLongClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc fits the shorter side: a 200 by 100 view gets radius 50, centred at (100, 50).
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2f);
        // Sector borders on the diagonals, and the centre.
        float d = (float) (radius / Math.sqrt(2));
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, radius / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedPosition = positionAt(event.getX(), event.getY());
                longPressed = false;
                // Moves fall to the default branch and return true, so the view keeps getting the
                // gesture. Moving never cancels the long-press timer.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                // The runnable is removed first, so a lift before the timeout never turns into a
                // long click.
                removeCallbacks(longPressRunnable);
                if (longPressed) {
                    if (menuLongClickListener != null) {
                        menuLongClickListener.OnMenuLongClickRelease(pressedPosition);
                    }
                } else if (menuClickListener != null) {
                    menuClickListener.OnMenuClick(pressedPosition);
                }
                longPressed = false;
                return true;
            // A cancelled gesture never reports a click. It only reports the release of a long
            // click that was already reported.
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                if (longPressed && menuLongClickListener != null) {
                    menuLongClickListener.OnMenuLongClickRelease(pressedPosition);
                }
                longPressed = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * The sector under a point: the centre third of the radius is -1, then by angle in quarters
     * around up, right, down and left.
     */
    private int positionAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Points outside the disc, in the view's corners, still get a sector from their angle.
        if (Math.hypot(dx, dy) < radius / 3f) {
            return -1;
        }
        // Clockwise angle from straight up, 0 to 360.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        // Adding 45 moves the sector borders onto the diagonals. A touch to the right has angle
        // 90, giving 135 / 90 = 1. A touch just left of straight up has angle 350, giving 395 %
        // 360 = 35, which is sector 0.
        return (int) (((angle + 45) % 360) / 90);
    }
}
