/*
 * A GLSurfaceView that shows camera frames through the dewarp library and lets touch gestures pan
 * and zoom them. Callers feed frames with setBitmap, which tracks the frame size and a calibration
 * profile per size, and queues tasks that push the frame, profile, mode, scale and offsets to the
 * GL thread, where the renderer draws only on request. Touches go through a detector to a gesture
 * handler that changes the shared offset and scale fields and queues matching GL tasks. Surface
 * callbacks set the ready flag that setBitmap, setMode and most gesture handlers check. Mode,
 * offsets, scale and zoom flag are saved to preferences when the surface is destroyed, and
 * restoreSettings reads them back.
 */
package com.tutk.kalay.dewarp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tutk.kalay.BitmapCaptureListener;
import com.tutk.utils.SchedulerThreadFactory;
import com.tutk.utils.TaskScheduler;
import com.tutk.module.kidewarp.CamProfile;
import com.tutk.module.kidewarp.KIDewarp.KIDewarpMode;
import com.tutk.module.kidewarp.KIRender;

import java.nio.ByteBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.microedition.khronos.opengles.GL10;

public class DewarpView extends GLSurfaceView {

    final String logTag = DewarpView.class.getSimpleName();
    KIDewarpMode mMode;
    /**
     * Size of the last frame setBitmap accepted, zero until the first one; a change starts a
     * profile load or a calibration.
     */
    float mWidth = 0;
    float mHeight = 0;
    /**
     * Pan offsets in the library's units; gesture code adds to them, and GL tasks may replace them
     * with the pair offsetFrame returns.
     */
    float offsetX;
    float offsetY;
    /**
     * Current zoom; scale tasks store back whatever the library's setScale returns.
     */
    float mScale;
    /**
     * Calibration for the current frame size; null until it is loaded or a calibration task stores
     * its profile object here under the view's lock.
     */
    CamProfile mProfile = null;
    private final int FRAME_DELAY = 33;
    private SharedPreferences mSharedPref;
    /**
     * Scale a zoom-in double tap jumps to; setScaleMax picks 5 or 1.8.
     */
    float mScaleMax = 5f;
    /**
     * Bound to the thread that builds the view; click notifications are posted here.
     */
    Handler handler = new Handler();
    /**
     * Fling ticks left; onFling sets it to 25 and each FlingTask run uses one.
     */
    int scrollSteps = 0;
    Context mContext;
    ScheduledExecutorService mScheduler = null;
    /**
     * True while a surface exists; frames, mode changes and most gestures are ignored while it is
     * false.
     */
    boolean mIsReady = false;
    /**
     * Tells the next FrameUpdateTask to reapply mode, scale and offsets, so a new surface gets the
     * stored state along with its first frame.
     */
    boolean mNeedSetMode = false;
    private TouchGestureDetector mGestureDetector;
    BitmapCaptureListener mBitmapListener;
    boolean mIsSurfaceCreated = false;
    /**
     * Set by requestCapture and cleared by the renderer on its next drawn frame.
     */
    boolean mShouldFetchBitmap;
    /**
     * Passed unchanged to the capture listener.
     */
    boolean mShouldFetchFlag;
    /**
     * Direction of the next double tap: true means currently zoomed in, so the next double tap
     * zooms out.
     */
    boolean mIsZoomMode = false;
    /**
     * Device id that names both the settings preferences and the per-size profile files.
     */
    String mUID = null;
    /**
     * The running fling; cancelled by a new fling, by a drag, or by itself once its steps run out.
     */
    ScheduledFuture<?> mFlingFuture;
    KIRender mRender;


    public KIDewarpMode getMode() {
        return mMode;
    }

    /**
     * Null until setClickListener; taps are not forwarded while it is null.
     */
    ClickListener mClickListener = null;

    public DewarpView(Context context) {
        super(context);
        mMode = KIDewarpMode.KIDewarp_Sphere;
        offsetX = 0;
        offsetY = 0;
        mScale = 1;
        initView(context);
    }

    public DewarpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMode = KIDewarpMode.KIDewarp_Sphere;
        offsetX = 0;
        offsetY = 0;
        mScale = 1;
        initView(context);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Every touch goes to the detector, which reports gestures to the handler created with the
     * fields.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.handleTouch(event);
    }

    /**
     * Holds the view's lock, which CalibrationTask also takes before storing its profile, so the
     * size check and profile writes do not interleave.
     */
    public synchronized void setBitmap(final Bitmap image) {

        if (!mIsReady) {
            Log.e(logTag, "---Dewarp---setBitmap-----mIsReady:" + mIsReady);
            return;
        }

        if (image == null) {
            return;
        }

        if (image.isRecycled()) {
            return;
        }

        try {


            // A new size needs its own profile: going from 1920x1080 to 1280x720 loads or
            // calibrates again, while another 1920x1080 frame with a profile already set skips
            // this block.
            if (mProfile == null || mWidth != image.getWidth() || mHeight != image.getHeight()) {
                mWidth = image.getWidth();
                mHeight = image.getHeight();


                // Use a stored calibration for this size, or compute one in the background
                mProfile = ProfileStore.loadProfile(mContext, mUID, (int) mWidth, (int) mHeight);
                if (mProfile == null) {
                    // The task computes on the scheduler's thread and later queues its own GL
                    // upload, so this frame is drawn before that profile reaches the library.
                    TaskScheduler.schedule(new CalibrationTask(this, image), 0);

                } else {
                    // Queued ahead of the frame task, so the GL thread applies the profile before
                    // drawing this frame.
                    queueEvent(new CamProfileUploadTask(this));
                    requestRender();
                }
            }

            // The task holds the bitmap until the GL thread runs it.
            queueEvent(new FrameUpdateTask(this, image));
            requestRender();
        } catch (Exception e) {
            // the frame is dropped
        }

    }

    /**
     * Also sets the id under which setBitmap loads and saves profiles; surfaceDestroyed and
     * restoreSettings use the preferences opened here, so this must come first.
     */
    public void setDevice(String device) {
        mUID = device;
        mSharedPref = mContext.getSharedPreferences("dewarp" + mUID, Context.MODE_PRIVATE);
    }

    /**
     * Scale resets to 1 while the offsets and the double-tap toggle stay as they are; the GL task
     * applies mode, scale and offsets together.
     */
    public void setMode(KIDewarpMode mode) {
        Log.i(logTag, "[setMode]-mode = " + mode + ", mIsReady = " + mIsReady);

        if (!mIsReady) {
            return;
        }
        mMode = mode;
        Log.e(logTag, "mGestureListener--KIDewarpMode---:" + mMode);
        mScale = 1;
        queueEvent(new ModeApplyTask(this));
        requestRender();
    }

    /**
     * Affects only the next zoom-in double tap; the current scale is left alone.
     */
    public void setScaleMax(boolean largeZoom) {
        if (largeZoom) {
            mScaleMax = 5f;
        } else {
            mScaleMax = 1.8f;
        }
        Log.e("Toco", "setSCALE_MAX--SCALE_MAX---:" + mScaleMax);
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    private void initView(Context ctx) {
        Log.e(logTag, "init---Dewarp---1");
        mContext = ctx;
        mGestureDetector = new TouchGestureDetector(mGestureCallback);
        mRender = new DewarpRenderer(this);
        // The library's surface callback sets the same ready flags that surfaceCreated sets.
        mRender.setOnSurfaceCreatedListener(new SurfaceCreatedListener(this));
        this.setEGLContextClientVersion(3);
        setRenderer(mRender);
        // Frames are drawn only on requestRender, so each queued state change is paired with one.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Log.e("Toco", "init---Dewarp---2");

        // Two threads that run the fling ticks away from the UI thread.
        mScheduler = new ScheduledThreadPoolExecutor(2, new SchedulerThreadFactory());
    }

    /**
     * Takes effect on the next drawn frame; this does not request a render, so no capture happens
     * until something else triggers one.
     */
    public void requestCapture(boolean flag) {
        mShouldFetchFlag = flag;
        mShouldFetchBitmap = true;
    }

    public void setFrameListener(BitmapCaptureListener listener) {
        mBitmapListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        Log.i(logTag, "[surfaceCreated]");

        // Marks the view ready, and has the next frame reapply the saved mode, scale and offsets.
        mIsReady = true;
        mNeedSetMode = true;
        mIsSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        mIsReady = false;


        // Keys match those restoreSettings reads; the mode is stored by ordinal, so reordering the
        // enum changes what gets restored.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt("mode_int", mMode.ordinal())
                .putFloat("offset_x_float", offsetX)
                .putFloat("offset_y_float", offsetY)
                .putFloat("scale_float", mScale)
                .putBoolean("is_zoom_mode_boolean", mIsZoomMode)
                .apply();

        Log.i(logTag, "[surfaceDestroyed]");
    }

    /**
     * Only updates fields; the values reach the library when a FrameUpdateTask runs with
     * mNeedSetMode set, or when a mode change is applied.
     */
    public void restoreSettings() {
        mMode = KIDewarpMode.values()[mSharedPref.getInt("mode_int", KIDewarpMode.KIDewarp_Sphere.ordinal())];
        offsetX = mSharedPref.getFloat("offset_x_float", 0);
        offsetY = mSharedPref.getFloat("offset_y_float", 0);
        mScale = mSharedPref.getFloat("scale_float", 1);
        mIsZoomMode = mSharedPref.getBoolean("is_zoom_mode_boolean", false);
    }

    /**
     * Called by the renderer on the GL thread with its GL handle; reads the whole view from the
     * framebuffer and returns null when the view has no size yet.
     */
    public Bitmap captureBitmap(GL10 gl ,int newWidth ,int newHeight) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        Bitmap bitmap = null;
        if(viewWidth > 0 && viewHeight > 0) {
            // Four bytes per RGBA pixel, e.g. a 1280x720 view needs 3,686,400 bytes.
            ByteBuffer buf = ByteBuffer.allocate(viewWidth * viewHeight * 4);
            gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                    buf);

            final Bitmap  bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);


            // Scale to the requested size and flip vertically (GL rows start at the bottom)
            Matrix matrix = new Matrix();
            // For example, a 1080x1920 view captured for a 1280x720 frame scales x by about 1.185
            // and y by -0.375.
            matrix.postScale((float) newWidth / viewWidth,
                    -((float) newHeight / viewHeight));
            Bitmap result = Bitmap.createBitmap(bmp, 0, 0,
                    viewWidth, viewHeight, matrix, true);

            // The intermediate copy is freed at once; the caller owns the scaled result.
            bmp.recycle();

            bitmap = result;

            Log.e("FisheyeLiveViewActivity", "--test 3-- mWidth = " + viewWidth + " mHeight = " + viewHeight);

            return bitmap;
        }
        return bitmap;
    }

    /**
     * Field initialisers run before the constructor body, so initView already sees this handler.
     */
    private TouchGestureDetector.GestureCallback mGestureCallback = new GestureHandler(this);

}
