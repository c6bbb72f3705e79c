/*
 * A TextureView that shows a camera's video and turns touches into view changes and camera
 * commands. onTouch feeds each event to a ScaleGestureDetector, whose MonitorScaleListener zooms
 * the shared matrix between 1x and 4x, and to a GestureDetector, whose onFling sends a PTZ command
 * through the attached Camera while the view is unzoomed. onTouch itself pans zoomed content,
 * clamps it to the view edges and reports taps; every change goes into matrix and is applied with
 * setTransform. attachCamera registers the view with a Camera and stores the AV index that fling
 * commands use.
 */
package com.tutk.IOTC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class Monitor extends TextureView implements View.OnTouchListener, IMonitor, IRegisterIOTCListener, GestureDetector.OnGestureListener, IHardSnapshot {
    private static final String TAG = Monitor.class.getSimpleName();
    /**
     * Default JPEG size budget in bytes, used when hardSnapshot gets a limit of zero or less.
     */
    private final long snapshotMaxBytes = 1200000;
    private final float maxZoom = 4; // 最大放大倍数
    private final float minZoom = 1; // 最小放大倍数
    private ScaleGestureDetector scaleDetector;
    /**
     * Package-visible so MonitorScaleListener posts its zoom onto the same matrix that panning
     * moves; matrixValues is a reused buffer for reading it back.
     */
    final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private float lastCenterX;
    private float lastCenterY;
    private int lastPointerCount;
    /**
     * Cleared per axis during a move when the content is narrower or shorter than the view, so
     * clampTranslation leaves that axis alone.
     */
    private boolean clampVertical = true;
    private boolean clampHorizontal = true;
    private GestureDetector gestureDetector;
    int avIndex = -1; // AVIndex 句柄
    private MonitorClickListener clickListener = null;
    private InterfaceCtrl.OnPlaySuccessListener playSuccessListener = null;
    /**
     * Set on ACTION_DOWN and cleared once a move strays more than 20 px from downPoint or the
     * gesture is cancelled; still set on up means a tap.
     */
    private boolean clickPending = false;
    Camera camera;
    public boolean mEnableDither = false;
    private boolean ptzEnabled = true;
    private boolean gestureEnabled = true;
    private PointF downPoint = new PointF();
    /**
     * Set by MonitorScaleListener during a pinch and read by onFling, so the end of a pinch is not
     * taken as a swipe.
     */
    boolean scaling = false;
    TextureView.SurfaceTextureListener surfaceListener = new MonitorSurfaceListener(this);
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new MonitorScaleListener(this);
    boolean attached = false;
    boolean surfaceReady = false;

    public Monitor(Context context) { this(context, null); }

    public Monitor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setSurfaceTextureListener(surfaceListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, this);
    }
    /**
     * Reads only the X scale; the scale listener scales both axes by the same factor, so this
     * stands for the zoom.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
    /**
     * Called after each zoom step. On an axis the content covers, a gap at either edge is closed
     * by shifting; where the content is smaller it is centred: view width 1000, content left 0
     * right 800 gives deltaX = 500 - 800 + 400 = 100, spanning 100 to 900.
     */
    final void centerContent() {
        RectF matrixRect = getMatrixRectF();
        int viewWidth = getWidth(), viewHeight = getHeight();
        float deltaX = 0, deltaY = 0;
        // 水平居中
        if (matrixRect.width() >= viewWidth) {
            if (matrixRect.left > 0) deltaX = -matrixRect.left;
            if (matrixRect.right < viewWidth) deltaX = viewWidth - matrixRect.right;
        }
        // 垂直居中
        if (matrixRect.height() >= viewHeight) {
            if (matrixRect.top > 0) deltaY = -matrixRect.top;
            if (matrixRect.bottom < viewHeight) deltaY = viewHeight - matrixRect.bottom;
        }
        // 若图片宽度小于View宽度，则直接水平居中
        if (matrixRect.width() < viewWidth) deltaX = viewWidth * 0.5f - matrixRect.right + 0.5f * matrixRect.width();
        // 若图片高度小于View高度，则直接垂直居中
        if (matrixRect.height() < viewHeight) deltaY = viewHeight * 0.5f - matrixRect.bottom + 0.5f * matrixRect.height();
        matrix.postTranslate(deltaX, deltaY);
    }
    @Override public boolean onSingleTapUp(MotionEvent e)                               { return false; }
    @Override public void onShowPress(MotionEvent e)                                    { }
    @Override public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) { return false; }
    @Override public void onLongPress(MotionEvent motionEvent)                          { }
    @Override public boolean onDown(MotionEvent e)                                      { return false; }
    @Override public void HorizontalScrollTouch(View v, MotionEvent event)              { }
    /**
     * Swipes act only at exactly 1x zoom, so at higher zoom a drag pans instead. Horizontal travel
     * over 100 px is checked before vertical, so a diagonal swipe sends one command; each
     * direction sends type 4097 with a different first byte, only when a camera is attached with a
     * valid AV index.
     */
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (getScale() != 1) {
            LogUtils.I(TAG, "[onFling]-return 1");
            return false;
        }
        // Here the scale is exactly 1; a pinch that ended back at 1x clears the flag and swallows
        // this fling.
        if (scaling && getScale() == 1) {
            scaling = false;
            LogUtils.I(TAG, "[onFling]-return 2");
            return false;
        }
        LogUtils.I(TAG, "[onFling]-velocityX = " + velocityX + ", velocityY = " + velocityY + ", mAVChannel = " + avIndex);
        if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
            // 手势向左
            if (camera != null && avIndex >= 0)
                camera.sendIOCtrl(avIndex, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0x06, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
        } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
            // 手势向右
            if (camera != null && avIndex >= 0)
                camera.sendIOCtrl(avIndex, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0x03, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
        } else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
            // 手势向上
            if (camera != null && avIndex >= 0)
                camera.sendIOCtrl(avIndex, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0x02, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
        } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
            // 手势向下
            if (camera != null && avIndex >= 0)
                camera.sendIOCtrl(avIndex, 4097, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0x01, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
        }
        // A ResetFlagRunnable for this view is posted to run 1.5 s later on the looper of the
        // thread delivering touch events.
        Runnable runnable = new ResetFlagRunnable(Monitor.this);
        Handler handler = new Handler();
        handler.postDelayed(runnable, 500 * 3L);
        return false;
    }
    /**
     * After the normal setTransform, invokes TextureView's hidden applyTransformMatrix by
     * reflection; if lookup or call fails, the exception is printed and only the super call takes
     * effect.
     */
    @SuppressLint({"PrivateApi"}) public void setTransform(Matrix matrix) {
        super.setTransform(matrix);
        try {
            Method declaredMethod = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取支持手势操作的Matrix对应的RectF对象
     */
    private RectF getMatrixRectF() {
        // Maps the view's own bounds through matrix to get where the content now sits, e.g. 2x
        // about the centre of a 1000x500 view gives left -500, right 1500.
        RectF rectF = new RectF();
        rectF.set(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        matrix.mapRect(rectF);
        return rectF;
    }
    /**
     * 对视图的内容平移位置修正，确保不会留有空白区域
     */
    private void clampTranslation() {
        // Pulls the content back so no gap shows at an edge on an axis whose clamp flag is set,
        // e.g. zoomed content with left at 50 shifts by -50; if both edges of an axis gap, the
        // right or bottom check wins.
        float deltaY = 0.0f, deltaX = 0.0f;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        RectF rectF = getMatrixRectF();
        if (rectF.top > 0 && clampVertical)
            deltaY = -rectF.top;
        if (rectF.bottom < viewHeight && clampVertical)
            deltaY = viewHeight - rectF.bottom;
        if (rectF.left > 0 && clampHorizontal)
            deltaX = -rectF.left;
        if (rectF.right < viewWidth && clampHorizontal)
            deltaX = viewWidth - rectF.right;
        matrix.postTranslate(deltaX, deltaY);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detectors see every event first, so pinch and fling handling run even when PTZ
        // panning is off.
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(motionEvent);
            gestureDetector.onTouchEvent(motionEvent);
        }
        // With ptzEnabled false the event is not consumed and no panning or tap reporting happens.
        if (!ptzEnabled) return false;

        final int pointerCount = motionEvent.getPointerCount();
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < pointerCount; i++) {
            sumX += motionEvent.getX(i);
            sumY += motionEvent.getY(i);
        }
        float centerX = sumX / pointerCount;
        float centerY = sumY / pointerCount;
        // Adding or lifting a finger makes the centroid jump; resetting the last centre here keeps
        // that jump from being applied as a pan.
        if (pointerCount != lastPointerCount) {
            lastCenterX = centerX;
            lastCenterY = centerY;
        }
        lastPointerCount = pointerCount;
        int moveX;
        int moveY;
        RectF matrixRectF = getMatrixRectF();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // When content is larger than the view the parent is told not to intercept, so the
                // drag pans the content instead of scrolling the parent.
                if (matrixRectF.width() > getWidth() || matrixRectF.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true);
                float deltaX = centerX - lastCenterX;
                float deltaY = centerY - lastCenterY;
                clampVertical = true;
                clampHorizontal = true;
                if (matrixRectF.width() < getWidth()) {
                    deltaX = 0;
                    clampHorizontal = false;
                }
                if (matrixRectF.height() < getHeight()) {
                    deltaY = 0;
                    clampVertical = false;
                }
                // 控制缩放比例 deltaX deltaY
                float scaleX = getScale();
                if (scaleX > 2) scaleX = 2;
                if (scaleX < 0.5) scaleX = (float) 0.5;
                deltaX = deltaX * scaleX;
                deltaY = deltaY * scaleX;
                matrix.postTranslate(deltaX, deltaY);
                // Clamping runs after the shift and before setTransform, so the applied transform
                // is already clamped.
                clampTranslation();
                setTransform(matrix);
                lastCenterX = centerX;
                lastCenterY = centerY;
                PointF upPoint = new PointF();
                upPoint.set(motionEvent.getX(), motionEvent.getY());
                // Compares the first pointer with where the gesture began; beyond 20 px on either
                // axis the touch no longer counts as a tap.
                moveX = (int) upPoint.x - (int) downPoint.x;
                moveY = (int) upPoint.y - (int) downPoint.y;
                if (Math.abs(moveX) > 20 || Math.abs(moveY) > 20) clickPending = false;
                break;
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                clickPending = true;
                if (matrixRectF.width() > getWidth() || matrixRectF.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true);
                downPoint.set(motionEvent.getX(), motionEvent.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Falls through on purpose: up and cancel also reset the pointer count and then
                // run the click check, which a cancel (a parent took the gesture) never passes.
                lastPointerCount = 0;
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) clickPending = false;
            case MotionEvent.ACTION_POINTER_UP:
                // clickPending is cleared before the listener runs, so later up events in the same
                // gesture do not fire it again.
                if (clickPending) {
                    clickPending = false;
                    if (clickListener != null) clickListener.OnClick();
                }
        }
        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
    public void setPTZ(boolean ptz) { ptzEnabled = ptz; }
    /**
     * A non-null detector replaces the built-in one, whose callbacks include this view's fling
     * handling; null turns off both detectors in onTouch.
     */
    @Override public void setOnGestureListener(GestureDetector onGestureListener) {
        if (onGestureListener != null) {
            gestureDetector = onGestureListener;
            gestureEnabled = true;
        } else {
            gestureEnabled = false;
        }
    }
    /**
     * Registers this view for IOTC callbacks and as hard-snapshot target for the index; the camera
     * gets the view through setTextureView here only if surfaceReady is already true.
     */
    @Override public void attachCamera(Camera camera, int AVIndex) {
        this.camera = camera;
        this.camera.registerIOTCListener(this);
        this.camera.registerHardSnapshot(this, AVIndex);
        avIndex = AVIndex;
        attached = true;
        if (surfaceReady && attached)
            this.camera.setTextureView(this, AVIndex);
    }
    @Override public void deattachCamera() {
        // A negative index stops onFling from sending commands; the camera reference is kept.
        avIndex = -1;
        if (camera != null) camera.unregisterIOTCListener(this);
    }
    @Override public void snapshot(String path) { }
    @Override public boolean hardSnapshot(String path, long limitBytes, int newWidth, int newHeight) {
        return saveSnapshot(path, limitBytes, newWidth, newHeight);
    }
    private boolean saveSnapshot(String path, long limitBytes, int newWidth, int newHeight) {
        long startTime = System.currentTimeMillis();
        // Zero or negative sizes fail before any bitmap is allocated.
        if (newWidth <= 0 || newHeight <= 0) {
            LogUtils.E(TAG, "[saveImage]-视频宽高不正确，截图失败");
            return false;
        }
        Bitmap bitmap = null, saveBitmap = null;
        float quality = 100;
        try {
            // getBitmap draws the current frame into a fresh RGB_565 bitmap of the requested size,
            // which is then copied through a scale of newWidth/width by newHeight/height.
            bitmap = getBitmap(Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
            saveBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            File file = new File(path);
            if (file.exists()) file.delete();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Quality falls by 5 from 100 until byteCount times quality/100 fits the limit,
                // stopping at 10: a 1920x1080 RGB_565 frame is 4,147,200 bytes, so with the
                // default limit quality 30 gives 1,244,160 and quality 25 (1,036,800) is used.
                if (limitBytes<=0) limitBytes = snapshotMaxBytes;
                while (saveBitmap.getByteCount() * (quality / 100) > limitBytes && quality != 10) quality -= 5;
                // compress reports a failed encode or write by returning false.
                if (!saveBitmap.compress(Bitmap.CompressFormat.JPEG, (int) quality, fileOutputStream)) return false;
                fileOutputStream.flush();
            }
            LogUtils.I(TAG, "saveImage: path = " + path + " spent = " + (System.currentTimeMillis() - startTime) + " quality = " + quality);
        } catch (IOException e) {
            LogUtils.E(TAG, e.toString());
            return false;
        } finally {
            if (saveBitmap != null && !saveBitmap.isRecycled()) saveBitmap.recycle();
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
        return true;
    }
    @Override public void SetOnMonitorClickListener(MonitorClickListener monitorClickListener) { clickListener = monitorClickListener; }
    /**
     * From here to debugIOCtrlData the setters and callbacks do nothing, except receiveFrameData.
     */
    public void setMonitorBackgroundColor(int color)                         { }
    @Override public void enableDither(boolean OnFlag)                      { }
    @Override public void resetCodec()                                      { }
    @Override public void setMediaCodecListener(MediaCodecListener aMediaCodecListener) { }
    public void setMaxZoom(float zoom)                                      { }
    public void cleanFrameQueue()                                           { }
    @Override public void callSurfaceChange()                               { }
    @Override public void receiveSessionInfo(Camera camera, int resultCode) { }
    @Override public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) { }
    @Override public void receiveFrameInfo(Camera camera, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) { }
    @Override public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) { }
    @Override public void receiveFrameData(Camera camera, int avIndex, int length, int frameSeries, boolean isIFrame) {
        // Fires on every frame for any AV index, passing the callback's index rather than this
        // view's.
        if (playSuccessListener != null) playSuccessListener.onSuccess(avIndex);
    }
    @Override public void receiveFrameDataForMediaCodec(Camera camera, int avIndex, byte[] sps, int spsLength, int frameSeries, byte[] data, boolean isIFrame, int channelIndex) { }
    @Override public void retStartChannel(Camera camera, int avIndex, int resultCode) { }
    @Override public void retStartListen(Camera camera, int sessionId, Boolean resultCode) { }
    @Override public void debugSessionInfo(Camera camera, int resultCode)   { }
    @Override public void debugChannelInfo(Camera camera, int avIndex, int resultCode) { }
    @Override public void debugIOCtrlData(Camera camera, int avIndex, int type, int resultCode, byte[] data) { }

    public void setOnPlaySuccessListener(InterfaceCtrl.OnPlaySuccessListener listener) { playSuccessListener = listener; }
}
