/*
 * Custom view that draws the barcode scanning frame over a camera preview and also drives the
 * scan. It opens the camera through CameraManager once the preview surface exists, creates a
 * CaptureHandler for decoding, and on a result beeps, vibrates, shows the barcode bitmap and calls
 * a listener. onDraw paints corner marks and the candidate points added through
 * addPossibleResultPoint, and redraws the frame area every 100 ms until a result bitmap is set.
 * Callers use startCamera with an activity and a SurfaceView, and stopScanning to end decoding and
 * the preview.
 */
package com.tutk.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tutk.onf.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class ViewfinderView extends View {
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 100L;
    private static final int CURRENT_POINT_OPACITY = 255;
    private static final int POINT_SIZE = 6;
    private InactivityTimer inactivityTimer;
    private CaptureHandler captureHandler;
    private Context context;
    private final Paint paint;
    private Bitmap resultBitmap;
    private final int frameColor;
    private final int resultPointColor;
    /**
     * Points gathered since the last draw. onDraw replaces this set with a fresh one each time it
     * draws them.
     */
    private Collection<ResultPoint> possibleResultPoints;
    /**
     * Points drawn in the previous frame. They are redrawn once at half size and half opacity,
     * then dropped.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;
    private ScanCompletionListener scanListener;

    private WeakReference<Activity> activityRef;
    private SurfaceHolder surfaceHolder;

    private MediaPlayer mediaPlayer;
    private boolean playBeep = true;
    private boolean vibrate = true;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Read by startCamera: when true the camera opens immediately, and otherwise it waits for the
     * surface callback.
     */
    boolean hasSurface = false;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

    /**
     * The context must be an Activity, because it is cast for InactivityTimer. CameraManager.init
     * runs here so that CameraManager.get works in later calls.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        Resources resources = getResources();
        frameColor = resources.getColor(R.color.qrcode_color_viewfinder_frame);
        resultPointColor = resources
                .getColor(R.color.qrcode_color_possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
        CameraManager.init(context);
        inactivityTimer = new InactivityTimer((Activity) context);
    }

    /**
     * Prepares the player at most once, and only while beeping is on. activityRef must already be
     * set, which startCamera does before calling this. On IOException the player is released and
     * set to null, so no beep plays.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            activityRef.get().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try (AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep)) {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // Plays at one tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void beepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            // Vibrating requires the VIBRATE permission. Without it the system throws
            // SecurityException.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * Stops the decode handler before the preview. Clearing captureHandler lets a later initCamera
     * create a new one.
     */
    public void stopScanning() {
        if (captureHandler != null) {
            captureHandler.stop();
            captureHandler = null;
        }
        CameraManager.get().stopPreview();
    }

    /**
     * Overrides View.getHandler to return the CaptureHandler. It is null before the camera opens,
     * after a failed open, and after stopScanning.
     */
    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Throws NullPointerException if startCamera has never run, and returns null once the activity
     * has been collected.
     */
    public Activity getWeakReferenceActivity() {
        return activityRef.get();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // With no framing rectangle, nothing is drawn and no further redraw is scheduled.
        if (frame == null) {
            return;
        }

        // Only the else branch schedules the next redraw, so showing a result bitmap stops the
        // animation. clearResultBitmap starts it again by invalidating.
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(CURRENT_POINT_OPACITY);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {
            paint.setColor(frameColor);
            // Each corner is two 20-pixel strokes running from 10 pixels outside the edge to 100
            // pixels inside. For example, the top-left horizontal stroke spans left-10 to left+100
            // along the top, so the strokes overlap into a square corner.
            paint.setStrokeWidth(20);
            canvas.drawLine(frame.left - 10, frame.top,
                    frame.left + 100,
                    frame.top, paint);
            canvas.drawLine(frame.left, frame.top - 10,
                    frame.left,
                    frame.top + 100, paint);
            canvas.drawLine(frame.left - 10, frame.bottom,
                    frame.left + 100,
                    frame.bottom, paint);
            canvas.drawLine(frame.left, frame.bottom + 10,
                    frame.left,
                    frame.bottom - 100, paint);
            canvas.drawLine(frame.right + 10, frame.top,
                    frame.right - 100, frame.top,
                    paint);
            canvas.drawLine(frame.right, frame.top + 10,
                    frame.right, frame.top + 100,
                    paint);
            canvas.drawLine(frame.right + 10, frame.bottom,
                    frame.right - 100, frame.bottom,
                    paint);
            canvas.drawLine(frame.right, frame.bottom + 10,
                    frame.right, frame.bottom - 100,
                    paint);

            // Works on local references, so points added after the swap below go to the next
            // frame.
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                // With no new points, the older points captured in currentLast are still drawn
                // once below, then forgotten.
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(CURRENT_POINT_OPACITY);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are offsets from the frame's top-left corner.
                    canvas.drawCircle(frame.left + point.getX(),
                            frame.top + point.getY(), POINT_SIZE, paint);
                }
            }
            if (currentLast != null) {
                paint.setColor(resultPointColor);
                paint.setAlpha(CURRENT_POINT_OPACITY / 2);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(),
                            frame.top + point.getY(), POINT_SIZE / 2.0f, paint);
                }
            }

            // Request another update at the animation interval, repainting only the frame area.
            postInvalidateDelayed(ANIMATION_DELAY,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);
        }
    }

    public void setOnCompletionScanListener(ScanCompletionListener listener) {
        this.scanListener = listener;
    }

    /**
     * The player is prepared only in startCamera, so beeping must be on before that call. Turning
     * it off later just skips playback.
     */
    public void setPlayBeep(boolean enablePlay) {
        this.playBeep = enablePlay;
    }

    public void setVibrate(boolean enableVibrate) {
        this.vibrate = enableVibrate;
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Setting a bitmap shows it over the frame and ends the redraw loop. Passing null behaves like
     * clearResultBitmap.
     */
    public void setResultBitmap(Bitmap barcode) {
        this.resultBitmap = barcode;
        invalidate();
    }

    /**
     * Added points appear on the next draw, then once more smaller and fainter.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }

    /**
     * Only the first activity passed is kept; later calls reuse it. Decode formats and character
     * set are reset to null, so a CaptureHandler created afterwards receives null for both.
     */
    public void startCamera(Activity activity, SurfaceView surfaceView) {
        if (activityRef == null) {
            activityRef = new WeakReference<Activity>(activity);
        }
        surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface already exists, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for the surface to be created to init the camera.
            surfaceHolder.addCallback(surfaceCallback);
            // This type setting is ignored on API 11 and later, where the system sets it
            // automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        initBeepSound();
    }

    /**
     * If opening fails with IOException or RuntimeException, the method returns quietly with no
     * handler, so no decoding runs. An existing handler is reused rather than replaced.
     */
    void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Handles a decoded result: beeps and vibrates, shows the barcode and notifies the listener.
     */
    public void handleResult(Result rawResult, Bitmap barcode) {
        // Feedback happens and the bitmap is shown, ending the redraw loop, before the listener
        // runs.
        inactivityTimer.onActivity();
        beepAndVibrate();
        setResultBitmap(barcode);
        if (scanListener != null) {
            scanListener.onCompletionScan(rawResult, barcode);
        }
    }

    // Callback after scanning QR code to get the result.
    public interface ScanCompletionListener {
        void onCompletionScan(Result rawResult, Bitmap barcode);
    }
}
