/*
 * Runs the full-screen live view for one fisheye camera: it finds the device in the shared lists
 * by uid and uuid, connects or reuses its session, and shows frames through a DewarpView whose
 * panorama or sphere mode the user can switch. Portrait and landscape use different layouts. Each
 * configuration change rebuilds every view field through setupViewInPortraitLayout or
 * setupViewInLandscapeLayout, which restore listening, talking, recording and quality state from
 * the activity's flags. Delayed work goes through one handler, and each remove helper cancels one
 * of those posts. Snapshots and thumbnails are written to external storage, and a runtime storage
 * permission check also decides whether onPause tears the stream down.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.dewarp.ClickListener;
import com.tutk.kalay.dewarp.DewarpView;
import com.tutk.utils.TaskScheduler;
import com.tutk.module.kidewarp.KIDewarp;
import com.tutk.utils.LogUtils;
import com.tutk.utils.SharedPreferenceUtils;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FisheyeLiveViewActivity extends SherlockActivity implements MediaCodecListener, MonitorClickListener,
        CameraListener, QuestionDialog.ConnectRouterListener, BitmapCaptureListener {
    /**
     * Set only by buildRecordFileName, so it holds the name from the latest call; being static, it
     * is shared by every instance of this activity.
     */
    private static String lastRecordFileName;
    Context ac;
    ImageButton audioButton;
    ImageButton speakerButton;
    ImageButton recordingButton;
    ImageButton snapshotButton;
    ImageButton qvgaButton;
    private ImageButton fullscreenButton;
    private ImageButton dewarpModeButton;
    ImageButton eventListButton;
    ImageButton hardFullscreenButton;
    ImageButton settingButton;
    RelativeLayout loadingLayout;
    ImageButton verticalButton;
    ImageButton horizontalButton;
    RelativeLayout onlineLayout;
    private ImageView thumbnailImage;
    private ImageView backgroundImage;
    ImageView playImage;
    LinearLayout qualityLayout;
    LinearLayout recordingLayout;
    private Button maxQualityButton;
    /**
     * Preference key for the skip-password-check flag. initWithBundle sets it to the device uid,
     * and cancel and showModifySecurityCodeDialog store true under it.
     */
    private String passwordCheckKey;
    private Button midQualityButton;
    private Button minQualityButton;
    TextView recordingText;
    String uid;
    TextView recordingTip;
    private String uuid;
    RecordTimer recordTimer;
    Button connectionStatusButton;
    TextView resolutionText;
    private RelativeLayout softMonitorLayout;
    LinearLayout cameraInfoLayout;
    private RelativeLayout hardMonitorLayout;
    private TextView showFpsText;
    ProgressBar recordingProgressBar;
    private TextView showBpsText;
    ProgressBar loadingProgressBar;
    private TextView showOnlineNumberText;
    private TextView showSidText;
    RelativeLayout toolbarLayout;
    private TextView showCmdText;
    RelativeLayout titleBarLayout;
    private TextView showFrameRatioText;
    TextView titleText;
    private TextView frameCountSlashText;
    int videoWidth;
    TextView connectionModeText;
    int videoHeight;
    TextView codecText;
    TextView resolutionText1;
    TextView frameRateText;
    TextView bitRateText;
    TextView onlineNumberText;
    TextView sidText;
    TextView cmdText;
    TextView frameCountText;
    TextView incompleteFrameCountText;
    private String viewPassword = "";
    /**
     * The matching entry from InitCamActivity.devices, found by uid and uuid in initWithBundle. It
     * stays null when no entry matches, so several callers test it before use.
     */
    CameraDevice camera = null;
    /**
     * Must be found by initWithBundle: it is dereferenced right after the lookup with no null
     * check, and later for nickName, acousticEcho, audioFormat and uid.
     */
    CameraInfo deviceInfo = null;
    boolean progressShowing = false;
    private int monitorIndex = -1;
    private int selectedChannel = -1;
    int channel = 0;
    int frameRate = 0;
    long lastStatTime = 0L;
    int bitRate = 0;
    int frameCount = 0;
    int incompleteFrameCount = 0;
    int onlineNumber = 0;
    boolean listening = false;
    boolean talking = false;
    boolean recording = false;
    boolean qualityMenuShown = false;
    boolean resumed = false;
    boolean soundToDeviceStarted = false;
    boolean soundToPhoneStarted = false;
    /**
     * Compared by string equality against the localized connstus_* texts in setLiveBgUI and
     * setupViewInPortraitLayout. Any text other than those three falls through to the default
     * branch.
     */
    String connStatus = "";
    /**
     * Target file for saveImage and for the media scan in OnSnapshotComplete, so it must be set
     * before a capture that is not the back-key one arrives.
     */
    String snapshotPath = null;
    boolean snapshotInProgress = false;
    private boolean active = false;
    /**
     * Turned on once by liveStarted. While it is false, removeProgress leaves the loading bar up
     * and the portrait setup keeps most controls disabled.
     */
    boolean monitorStarted = false;
    private boolean fromEvent = false;
    boolean toolbarShown = false;
    private String eventType = "";
    /**
     * Default frame size, 1280 wide and 720 high, fixed in the constructor.
     */
    private final int defaultVideoHeight;
    private final int defaultVideoWidth;
    /**
     * In milliseconds: 1,800,000 ms is 30 minutes, the delay used each time idleRunnable is
     * posted.
     */
    private final int idleTimeout;
    /**
     * -1 means no level has been chosen yet, and the quality-button colouring is skipped. Level 1
     * maps to high and level 3 to medium in setResolutionText and setQualityButtonColor; every
     * other value counts as low.
     */
    int qualityLevel;
    String connectionModeName;
    String codecName;
    private String lastEventTime;
    boolean passwordChecking;
    /**
     * handler runs messageListener and uiHandler runs uiMessageListener. Both are built in
     * initWithBundle, and every delayed post in this class goes through handler.
     */
    Handler handler;
    Handler uiHandler;
    int reconnectCount;
    int videoMode;
    String pendingPassword;
    boolean flipEnabled;
    boolean paused;
    private boolean hasStoragePermission;
    /**
     * 180,000 ms, which is 3 minutes.
     */
    long dialogDelay;
    boolean notCheckPassword;
    /**
     * Only PORTRAIT and LANDSCAPE_COL_MAJOR are assigned in this class, and every check compares
     * against PORTRAIT, so any other value counts as landscape.
     */
    ScreenOrientation screenOrientation;
    private InterfaceCtrl.SimpleIRegisterVideoDataListener videoDataListener;
    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener;
    /**
     * True until the first layout setup, which skips restoreSettings on its DewarpView. Every
     * later rebuild calls restoreSettings on the new view.
     */
    private boolean firstDewarpInit;
    DewarpView dewarpView;
    private ClickListener dewarpListener;
    private MessageHandler.HandlerCallback uiMessageListener;
    private View.OnClickListener landscapeClickListener;
    private View.OnClickListener portraitClickListener;
    /**
     * Mirrors the DewarpView mode: true for sphere, false for panorama. setBtnDewarpMode flips it,
     * and both layout setups resync it from getMode.
     */
    private boolean sphereMode;
    private MessageHandler.HandlerCallback messageListener;
    private Runnable iframeRunnable;
    Runnable idleRunnable;
    Runnable recordTipRunnable;
    private Runnable startListenRunnable;
    Runnable qvgaRunnable;
    Runnable dialogRunnable;

    /**
     * Each listener, handler callback and runnable is made once here with a reference to this
     * activity, so the same instances are registered, posted and later removed. Portrait and
     * landscape get separate click-listener instances, and handler and uiHandler get separate
     * FisheyeLiveViewHandler callbacks.
     */
    public FisheyeLiveViewActivity() {
        defaultVideoHeight = 720;
        defaultVideoWidth = 1280;
        idleTimeout = 1800000;
        qualityLevel = -1;
        connectionModeName = "";
        codecName = "";
        lastEventTime = "";
        passwordChecking = false;
        handler = null;
        uiHandler = null;
        reconnectCount = 0;
        flipEnabled = false;
        paused = false;
        hasStoragePermission = true;
        dialogDelay = 180000L;
        notCheckPassword = false;
        screenOrientation = ScreenOrientation.PORTRAIT;
        videoDataListener = new LiveVideoDataListener(this);
        iotcListener = new LiveIOTCListener(this);
        firstDewarpInit = true;
        dewarpView = null;
        dewarpListener = new DewarpGLViewListener(this);
        uiMessageListener = new FisheyeLiveViewHandler(this);
        landscapeClickListener = new FisheyeClickListener(this);
        portraitClickListener = new FisheyeClickListener(this);
        sphereMode = false;
        messageListener = new FisheyeLiveViewHandler(this);
        iframeRunnable = new StartIframeRunnable(this);
        idleRunnable = new IdleTimeoutRunnable(this);
        recordTipRunnable = new HideRecordTipRunnable(this);
        startListenRunnable = new FisheyeStartListenRunnable(this);
        qvgaRunnable = new QvgaRunnable(this);
        dialogRunnable = new DelayTimeoutDialogTask(this);
    }

    /**
     * A tap on the video toggles the landscape toolbar and title bar with slide animations. In
     * portrait the tap does nothing. toolbarShown holds the current state, so each tap inverts it.
     */
    @Override
    public void OnClick() {
        if (screenOrientation != ScreenOrientation.PORTRAIT) {
            if (toolbarShown) {
                toolbarShown = false;
                RelativeLayout toolbarLayout = this.toolbarLayout;
                if (toolbarLayout != null) {
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, com.tutk.onf.R.anim.bottombar_slide_hide));
                    // 4 hides the toolbar but keeps its space (View.INVISIBLE), while the title
                    // bar below gets 8 (View.GONE).
                    this.toolbarLayout.setVisibility(4);
                }
                RelativeLayout titleBarLayout = this.titleBarLayout;
                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, com.tutk.onf.R.anim.topbar_slide_hide));
                    this.titleBarLayout.setVisibility(8);
                }
            } else {
                toolbarShown = true;
                RelativeLayout toolbarLayout = this.toolbarLayout;
                if (toolbarLayout != null) {
                    toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, com.tutk.onf.R.anim.bottombar_slide_show));
                    this.toolbarLayout.setVisibility(0);
                }
                RelativeLayout titleBarLayout = this.titleBarLayout;
                if (titleBarLayout != null) {
                    titleBarLayout.startAnimation(AnimationUtils.loadAnimation(this, com.tutk.onf.R.anim.topbar_slide_show));
                    this.titleBarLayout.setVisibility(0);
                }
            }
            // Every landscape tap, whether showing or hiding, also closes the quality menu and
            // resets the QVGA icon, so the menu does not stay open after the bars are toggled.
            qualityLayout.setVisibility(8);
            qvgaButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_land_qvga_switch);
            qualityMenuShown = false;
        }
    }

    /**
     * Asks the media scanner to index snapshotPath so the image shows up for other apps.
     * snapshotPath must still name the file just written.
     */
    @Override
    public void OnSnapshotComplete() {
        MediaScannerConnection.scanFile(this, new String[]{snapshotPath}, new String[]{"image/*"},
                new ExternalStorageScanListener(this));
    }

    /**
     * Returns at once while NewMultiViewActivity.isFisheye is true, and onCreate of this activity
     * sets it. Otherwise it marks the next resume as an automatic start, restarts the idle post
     * and shows the unavailable state on the UI thread.
     */
    @Override
    public void Unavailable() {
        AppLog.debug("FisheyeLiveViewActivity", "==== Unavailable() return ==== type = " + NewMultiViewActivity.isFisheye);
        if (NewMultiViewActivity.isFisheye) {
            return;
        }
        NewMultiViewActivity.isPushLaunch = true;
        removeIdleRunnable();
        handler.postDelayed(idleRunnable, idleTimeout);
        // Both orientations post the same runnable. An undefined orientation value posts nothing.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            runOnUiThread(new UnavailableRunnable(this));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            runOnUiThread(new UnavailableRunnable(this));
        }
    }

    @Override
    public void cancel() {
        // Saves the skip flag under passwordCheckKey so the next initWithBundle reads true. It
        // then restarts the idle post, shows the loading state and starts the YUV stream on the
        // current channel. camera must be non-null here.
        notCheckPassword = true;
        SharedPreferenceUtils.putPreference(this, passwordCheckKey, true);
        removeIdleRunnable();
        handler.postDelayed(idleRunnable, idleTimeout);
        loadingProgressBar.setVisibility(0);
        onlineLayout.setVisibility(0);
        playImage.setVisibility(8);
        camera.setNoMonitorFlag(true);
        camera.TK_startShowWithYUV(channel, true, true, false);
    }

    @Override
    public void monitorIsReady() {
        // removeProgress hides the bar only after liveStarted has set monitorStarted.
        removeProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 2 with result code 1 finishes the activity. Because 2 is never 3, the
        // first clause does not change that outcome.
        if ((requestCode != 3 || resultCode != RESULT_OK) && requestCode == 2 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Rebuilds the whole layout for the new orientation, rebinding every view field and
        // restoring state from the flags. The orientation is read from current resources, which
        // match the new configuration once super has run.
        super.onConfigurationChanged(configuration);
        AppLog.debug("FisheyeLiveViewActivity", "==== onConfigurationChanged run ====");
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout(NewMultiViewActivity.isFisheye);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupViewInPortraitLayout(NewMultiViewActivity.isFisheye);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLog.debug("FisheyeLiveViewActivity", "==== onCreate run ====");
        // Setting isFisheye makes Unavailable return at once. getIntent().getExtras() must not be
        // null, since initWithBundle reads it without a check.
        NewMultiViewActivity.isFisheye = true;
        initWithBundle(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        // The idle post is removed first so it does not run after teardown. The session is then
        // disconnected and both listeners are dropped.
        removeIdleRunnable();
        CameraDevice camera = this.camera;
        if (camera != null) {
            camera.TK_disconnect();
            this.camera.TK_unregisterIOTCListener(iotcListener);
            this.camera.TK_unregisterVideoDataListeners(videoDataListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("FisheyeLiveViewActivity", "==== onKeyDown ====");
        // Back in landscape returns false without calling super, so the activity stays open and
        // BackToPortraitRunnable runs instead. Back in portrait cancels the iframe post, calls
        // quit(0) and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppLog.debug("FisheyeLiveViewActivity", "==== onKeyDown KEYCODE_BACK====");
            if (screenOrientation != ScreenOrientation.PORTRAIT) {
                AppLog.debug("FisheyeLiveViewActivity", "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new BackToPortraitRunnable(this));
                return false;
            }
            if (screenOrientation == ScreenOrientation.PORTRAIT) {
                AppLog.debug("FisheyeLiveViewActivity", "==== onKeyDown quit====");
                removeIframeRunnable();
                quit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // An empty or missing event_type leaves the current session alone. Any other value re-runs
        // initWithBundle with the new extras, which can switch the uid, uuid and channel.
        eventType = extras != null ? extras.getString("event_type", "") : "";
        boolean isOnNew = "".equalsIgnoreCase(eventType);
        AppLog.debug("FisheyeLiveViewActivity", " onNewIntent mIsOnNew = " + isOnNew + " eventType = " + eventType);
        if (extras != null && !isOnNew) {
            eventToLive(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("FisheyeLiveViewActivity", "[onPause]-\u662f\u5426\u6709\u5b58\u50a8\u6743\u9650\uff1a" + hasStoragePermission);
        // While hasStoragePermission is false, getStoragePermissions has a request pending whose
        // system dialog pauses this activity. The whole teardown is then skipped and the stream
        // keeps running.
        if (!hasStoragePermission) {
            return;
        }
        removeIdleRunnable();
        removeIframeRunnable();
        active = false;
        Camera camera = this.camera;
        if (camera != null) {
            paused = true;
            camera.TK_stopShow(channel);
            CameraDevice device = this.camera;
            device.inLive = false;
            // The echo canceler is stopped only for devices reporting acousticEcho 1, the same
            // test initWithBundle uses to start it.
            if (deviceInfo.acousticEcho == 1) {
                device.TK_stopAcousticEchoCanceler();
            }
            this.camera.TK_unregisterIOTCListener(iotcListener);
            this.camera.TK_stopSoundToDevice(channel);
            this.camera.TK_stopSoundToPhone(channel);
        }
        // stopRecording does nothing unless recording is true, so it has to run before the flag is
        // cleared below.
        if (recording) {
            stopRecording();
        }
        this.listening = false;
        talking = false;
        recording = false;
        soundToDeviceStarted = false;
        NewMultiViewActivity.isPushLaunch = false;
        // Leaving while in landscape posts BackToPortraitRunnable, as the back key does.
        if (screenOrientation != ScreenOrientation.PORTRAIT) {
            runOnUiThread(new BackToPortraitRunnable(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any non-empty result for request 100 means the request is answered, whatever the user
        // chose. After that, onPause stops the stream again.
        if (grantResults.length > 0 && requestCode == 100) {
            hasStoragePermission = true;
        }
    }

    @Override
    protected void onResume() {
        // Reattaches the dewarp view and the IOTC listener, redraws the background for connStatus
        // and restores audio. setLiveBgUI reads loadingProgressBar, onlineLayout and playImage, so
        // a layout setup must have bound them before the first resume.
        super.onResume();
        if (this.camera != null) {
            this.camera.inLive = true;
        }
        GLSurfaceView dewarpView = this.dewarpView;
        if (dewarpView != null) {
            // GLSurfaceView.onResume restarts the view's rendering thread.
            dewarpView.onResume();
        }
        deinitLiveUI();
        setLiveBgUI(connStatus);
        resumed = true;
        Camera camera = this.camera;
        if (camera != null) {
            camera.TK_registerIOTCListener(iotcListener);
            AppLog.debug("FisheyeLiveViewActivity",
                    "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
            // Video restarts by itself only when isPushLaunch is set. Otherwise the play overlay
            // stays up and waits for a tap.
            if (NewMultiViewActivity.isPushLaunch) {
                // Event type "2000" with echo cancelling turns on both audio directions, matching
                // initWithBundle.
                if (eventType.equalsIgnoreCase("2000") && deviceInfo.acousticEcho == 1) {
                    this.listening = true;
                    talking = true;
                }
                removeIdleRunnable();
                handler.postDelayed(idleRunnable, idleTimeout);
                onlineLayout.setVisibility(8);
                this.camera.setNoMonitorFlag(true);
                this.camera.TK_startShowWithYUV(channel, true, true, false);
            } else {
                onlineLayout.setVisibility(0);
            }
            // Both branches call the same method. Taken together: when listening, phone audio
            // starts in either orientation; otherwise only the sound icon is reset.
            boolean listening = this.listening;
            if (listening && screenOrientation == ScreenOrientation.PORTRAIT) {
                startSoundToPhone(this.camera, channel, listening);
            } else {
                boolean listeningNow = this.listening;
                if (listeningNow && screenOrientation != ScreenOrientation.PORTRAIT) {
                    startSoundToPhone(this.camera, channel, listeningNow);
                } else {
                    audioButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_tb_sound_switch);
                }
            }
            // Talking restarts device audio in both orientations, but only the portrait branch
            // also sets the talking icon.
            if (talking && screenOrientation == ScreenOrientation.PORTRAIT) {
                soundToDeviceStarted = true;
                this.camera.TK_startSoundToDevice(channel);
                speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_lv_talking_h);
            } else if (talking && screenOrientation != ScreenOrientation.PORTRAIT) {
                soundToDeviceStarted = true;
                this.camera.TK_startSoundToDevice(channel);
            } else {
                speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_call_on_switch);
            }
        }
    }

    /**
     * Each post of idleRunnable in this class comes right after this call, so at most one copy
     * waits in the queue.
     */
    final void removeIdleRunnable() {
        if (idleRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== reMoveDelayRun30Min ====");
            handler.removeCallbacks(idleRunnable);
        }
    }

    final void removeDialogRunnable() {
        if (dialogRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== reMoveDelayRunDlg ====");
            handler.removeCallbacks(dialogRunnable);
        }
    }

    private void removeIframeRunnable() {
        if (iframeRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== reMoveDelayRunIframe ====");
            handler.removeCallbacks(iframeRunnable);
        }
    }

    /**
     * Cancels only the instance held in qvgaRunnable. The one setVideoQuality posts is a separate
     * object.
     */
    final void removeQvgaRunnable() {
        if (qvgaRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== reMoveDelayRunQVGA ====");
            handler.removeCallbacks(qvgaRunnable);
        }
    }

    /**
     * Cancels the 5-second post made by startSoundToPhone.
     */
    final void removeStartListenRunnable() {
        if (startListenRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== delayRunStartListen ====");
            handler.removeCallbacks(startListenRunnable);
        }
    }

    final void removeProgress() {
        AppLog.debug("FisheyeLiveViewActivity", "==== reMoveprogress ====");
        // progressShowing is cleared on every call, but the bar is hidden only when it is visible
        // and monitorStarted is true. Before liveStarted the loading bar stays up.
        progressShowing = false;
        ProgressBar loadingProgressBar = this.loadingProgressBar;
        if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE && monitorStarted) {
            runOnUiThread(new HideProgressRunnable(this));
        }
    }

    final void setBtnDewarpMode() {
        Log.e("Rowan", "---Dewarp---setBtnDewarpMode");
        // From sphere it switches to Pano with the pano icon; from panorama it switches to Sphere
        // with the flat icon. The flag and icon change even when dewarpView is null.
        if (sphereMode) {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setMode(KIDewarp.KIDewarpMode.KIDewarp_Pano);
            }
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_pano));
            sphereMode = false;
        } else {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setMode(KIDewarp.KIDewarpMode.KIDewarp_Sphere);
            }
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_flat));
            sphereMode = true;
        }
    }

    final void showQualityLayout() {
        qualityLayout.setVisibility(0);
    }

    static boolean externalMemoryAvailable() {
        // True only when storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    final void removeRecordTipRunnable() {
        // Paired with the 2000 ms post in stopRecording, so repeated stops leave a single pending
        // tip hide.
        if (recordTipRunnable != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== reMoveDelayRun ====");
            handler.removeCallbacks(recordTipRunnable);
        }
    }

    /**
     * Does nothing unless a recording is running. The file is closed on TaskScheduler, off the UI
     * thread, while the UI is reset right away.
     */
    final void stopRecording() {
        if (recording) {
            if (screenOrientation == ScreenOrientation.PORTRAIT) {
                recordingButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_recording_switch_start);
            } else {
                recordingButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_land_recording_switch_start);
            }
            // Re-enables controls the layout setups disable while recording is true.
            recordingProgressBar.setVisibility(8);
            snapshotButton.setEnabled(true);
            qvgaButton.setEnabled(true);
            recordingLayout.setVisibility(8);
            // A delay of 0 runs the stop as soon as TaskScheduler picks it up, off the calling
            // thread.
            TaskScheduler.schedule(new StopRecordingRunnable(this), 0);
            RecordTimer recordTimer = this.recordTimer;
            if (recordTimer != null) {
                recordTimer.stopTimer();
            }
            recording = false;
            // The end-of-recording tip is shown, and recordTipRunnable is posted 2 seconds later.
            recordingTip.setText(getText(com.tutk.onf.R.string.live_record_end));
            recordingTip.setVisibility(0);
            removeRecordTipRunnable();
            handler.postDelayed(recordTipRunnable, 2000L);
        }
    }

    final void resetLiveUi() {
        // Hides the recording bar, quality menu and tip and marks the menu closed. The two
        // branches differ only in the QVGA icon they set.
        if (screenOrientation == ScreenOrientation.PORTRAIT) {
            recordingProgressBar.setVisibility(8);
            qualityLayout.setVisibility(8);
            recordingTip.setVisibility(8);
            qvgaButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_qvga_switch);
            qualityMenuShown = false;
        } else {
            recordingProgressBar.setVisibility(8);
            qualityLayout.setVisibility(8);
            recordingTip.setVisibility(8);
            qvgaButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_land_qvga_switch);
            qualityMenuShown = false;
        }
    }

    /** Free space of the external storage in MB, or -1 below API 18. */
    final long getAvailableSpaceMB() {
        long availableMB;
        // getBlockSizeLong and getAvailableBlocksLong need API 18. Example: 1,000,000 free blocks
        // of 4096 bytes are 4,096,000,000 bytes, and dividing by 1024 twice gives 3906 after
        // integer truncation.
        if (Build.VERSION.SDK_INT >= 18) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(externalStorageDirectory.getPath());
            long blockSizeLong = fs.getBlockSizeLong();
            availableMB = fs.getAvailableBlocksLong() * blockSizeLong / 1024L / 1024L;
        } else {
            availableMB = -1L;
        }
        return availableMB;
    }

    /**
     * The name pattern is yyyyMMdd_HHmmss.png. Each field below 10 gets a leading zero, so month 3
     * becomes "03".
     */
    static String buildSnapshotFileName() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1. For a time of 9:05:07 the part after the
        // underscore is "090507".
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);
        StringBuffer buffer = new StringBuffer();
        buffer.append(year);
        if (month < 10) {
            buffer.append('0');
        }
        buffer.append(month);
        if (day < 10) {
            buffer.append('0');
        }
        buffer.append(day);
        buffer.append('_');
        if (hour < 10) {
            buffer.append('0');
        }
        buffer.append(hour);
        if (minute < 10) {
            buffer.append('0');
        }
        buffer.append(minute);
        if (second < 10) {
            buffer.append('0');
        }
        return buffer.append(second).append(".png").toString();
    }

    /**
     * Same pattern as buildSnapshotFileName but ending in .mp4, and the result is also stored in
     * lastRecordFileName. Two calls within the same second give the same name.
     */
    static String buildRecordFileName() {
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int second = instance.get(Calendar.SECOND);
        StringBuffer buffer = new StringBuffer();
        buffer.append(year);
        if (month < 10) {
            buffer.append('0');
        }
        buffer.append(month);
        if (day < 10) {
            buffer.append('0');
        }
        buffer.append(day);
        buffer.append('_');
        if (hour < 10) {
            buffer.append('0');
        }
        buffer.append(hour);
        if (minute < 10) {
            buffer.append('0');
        }
        buffer.append(minute);
        if (second < 10) {
            buffer.append('0');
        }
        buffer.append(second);
        buffer.append(".mp4");
        lastRecordFileName = buffer.toString();
        return buffer.toString();
    }

    final void initAudioFormat() {
        // When the stored audioFormat differs from the input codec id the camera reports, that id
        // is written back to the camera on the same channel. A negative id is left alone, and
        // deviceInfo.audioFormat itself is not changed.
        if (deviceInfo.audioFormat != camera.TK_getAudioInputCodecId(channel)) {
            AppLog.debug("FisheyeLiveViewActivity",
                    "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + camera.TK_getAudioInputCodecId(channel)
                    + " AudioFormat = " + deviceInfo.audioFormat);
            int codecId = camera.TK_getAudioInputCodecId(channel);
            if (codecId >= 0) {
                camera.TK_setAudioInputCodecId(channel, codecId);
            }
        }
    }

    public void deinitLiveUI() {
        AppLog.debug("FisheyeLiveViewActivity", "==== deinitLiveUI ====");
        // From the UI thread, runOnUiThread runs the runnable at once; from another thread it is
        // queued.
        runOnUiThread(new DeinitLiveUiRunnable(this));
    }

    public void liveStarted() {
        // Only the first call while monitorStarted is false does anything. It cancels the iframe
        // post, hides progress and updates the UI on the main thread, then sets stream flag 0 and
        // refreshes the device's channel.
        if (!monitorStarted) {
            monitorStarted = true;
            // Clearing isPushLaunch means a later resume will not start video again by itself.
            NewMultiViewActivity.isPushLaunch = false;
            removeIframeRunnable();
            removeProgress();
            runOnUiThread(new LiveStartedRunnable(this));
            camera.setStreamFlag(0);
            camera.refreshChannel(deviceInfo.channel);
        }
    }

    final String getConnectionModeText(int mode) {
        // 0 is p2p, 1 relay and 2 lan. Any other value, negatives included, maps to connmode_none.
        return mode == 0 ? getText(com.tutk.onf.R.string.connmode_p2p).toString()
                : mode == 1 ? getText(com.tutk.onf.R.string.connmode_relay).toString()
                : mode == 2 ? getText(com.tutk.onf.R.string.connmode_lan).toString()
                : getText(com.tutk.onf.R.string.connmode_none).toString();
    }

    final void quit(int code) {
        AppLog.debug("FisheyeLiveViewActivity", "==== onKeyDown KEYCODE_BACK myCamera = " + this.camera);
        // Marks the camera as out of live view, saves the audio mode for the next visit and stops
        // recording on the channel before finishing.
        removeProgress();
        CameraDevice camera = this.camera;
        if (camera != null) {
            camera.inLive = false;
            // remember which audio channel was open when leaving
            if (this.listening) {
                camera.lastAudioMode = 1;
            } else if (talking) {
                camera.lastAudioMode = 2;
            } else {
                camera.lastAudioMode = 0;
            }
            this.camera.TK_stopRecording(channel);
        }
        finish();
    }

    public void setVideoQuality(int quality) {
        // Does nothing while both videoWidth and videoHeight are 0. The level is narrowed to a
        // byte for the camera call.
        if (videoWidth != 0 || videoHeight != 0) {
            CameraDevice camera = this.camera;
            if (camera != null) {
                camera.setVideoQuality(channel, (byte) quality);
                runOnUiThread(new QualityTextRunnable(this));
            }
            // A new QvgaRunnable is posted on every call, even when camera is null, and
            // removeQvgaRunnable cannot cancel it because it removes only the field's instance.
            handler.postDelayed(new QvgaRunnable(this), 500L);
        }
    }

    final void setupViewInPortraitLayout(boolean isFisheye) {
        // Inflates the portrait layout, binds every view field, wires them to
        // portraitClickListener and restores state from the flags. The action bar is hidden
        // because the layout has its own title. It must run before anything touches the view
        // fields, and again after each switch back to portrait.
        AppLog.debug("FisheyeLiveViewActivity", "==== setupViewInPortraitLayout run ==== type = " + NewMultiViewActivity.isFisheye);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(com.tutk.onf.R.layout.titlebar);
        actionBar.hide();
        setContentView(com.tutk.onf.R.layout.live_view_dewarp_portrait);
        titleText = (TextView) findViewById(com.tutk.onf.R.id.tvTitle);
        titleText.setText(deviceInfo.nickName);
        settingButton = (ImageButton) findViewById(com.tutk.onf.R.id.bar_right_imgBtn);
        settingButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_seting_switch);
        settingButton.setVisibility(0);
        settingButton.setOnClickListener(portraitClickListener);
        loadingLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.layout_loading);
        onlineLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.rl_online);
        thumbnailImage = (ImageView) findViewById(com.tutk.onf.R.id.item_first_image);
        backgroundImage = (ImageView) findViewById(com.tutk.onf.R.id.item_bg_image);
        playImage = (ImageView) findViewById(com.tutk.onf.R.id.play_img);
        // An automatic start hides the play overlay; otherwise the overlay stays up and waits for
        // a tap.
        if (NewMultiViewActivity.isPushLaunch) {
            onlineLayout.setVisibility(8);
        } else {
            onlineLayout.setVisibility(0);
        }
        loadingProgressBar = (ProgressBar) findViewById(com.tutk.onf.R.id.s_progressBar);
        // removeProgress clears progressShowing and the next line sets it again. After setup the
        // flag is true, while the bar's visibility depends on monitorStarted.
        removeProgress();
        progressShowing = true;
        softMonitorLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.softMonitorLayout);
        hardMonitorLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.hardMonitorLayout);
        this.recordingProgressBar = (ProgressBar) findViewById(com.tutk.onf.R.id.recodingprogressBar);
        audioButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_sound);
        speakerButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_speaker);
        recordingButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_recording);
        snapshotButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_snapshot);
        qvgaButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_QVGA);
        fullscreenButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_FullScreen);
        dewarpModeButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_DewarpMode);
        hardFullscreenButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_FullScreen_Hard);
        eventListButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_eventlist);
        verticalButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_vertical);
        horizontalButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_horizontal);
        qualityLayout = (LinearLayout) findViewById(com.tutk.onf.R.id.video_quality_Layout);
        recordingLayout = (LinearLayout) findViewById(com.tutk.onf.R.id.layoutRecording);
        maxQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMAX);
        midQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMID);
        minQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMIN);
        recordingTip = (TextView) findViewById(com.tutk.onf.R.id.recording_tip);
        recordingText = (TextView) findViewById(com.tutk.onf.R.id.tvRecording);
        connectionStatusButton = (Button) findViewById(com.tutk.onf.R.id.btn_ConnectionStatus);
        connectionStatusButton.bringToFront();
        resolutionText = (TextView) findViewById(com.tutk.onf.R.id.txtResolution);
        resolutionText1 = (TextView) findViewById(com.tutk.onf.R.id.txtResolution1);
        cameraInfoLayout = (LinearLayout) findViewById(com.tutk.onf.R.id.pnlCameraInfo);
        cameraInfoLayout.setVisibility(8);
        showFpsText = (TextView) findViewById(com.tutk.onf.R.id.txtShowFPS);
        showBpsText = (TextView) findViewById(com.tutk.onf.R.id.txtShowBPS);
        showOnlineNumberText = (TextView) findViewById(com.tutk.onf.R.id.txtShowOnlineNumber);
        showSidText = (TextView) findViewById(com.tutk.onf.R.id.txtShowSID);
        showCmdText = (TextView) findViewById(com.tutk.onf.R.id.txtShowCMD);
        showFrameRatioText = (TextView) findViewById(com.tutk.onf.R.id.txtShowFrameRatio);
        frameCountSlashText = (TextView) findViewById(com.tutk.onf.R.id.txtFrameCountSlash);
        connectionModeText = (TextView) findViewById(com.tutk.onf.R.id.txtConnectionMode);
        codecText = (TextView) findViewById(com.tutk.onf.R.id.txtCodec);
        // resolutionText is bound a second time to the same id, so its value does not change.
        resolutionText = (TextView) findViewById(com.tutk.onf.R.id.txtResolution);
        frameRateText = (TextView) findViewById(com.tutk.onf.R.id.txtFrameRate);
        bitRateText = (TextView) findViewById(com.tutk.onf.R.id.txtBitRate);
        onlineNumberText = (TextView) findViewById(com.tutk.onf.R.id.txtOnlineNumber);
        sidText = (TextView) findViewById(com.tutk.onf.R.id.txtSID);
        cmdText = (TextView) findViewById(com.tutk.onf.R.id.txtCMD);
        frameCountText = (TextView) findViewById(com.tutk.onf.R.id.txtFrameCount);
        incompleteFrameCountText = (TextView) findViewById(com.tutk.onf.R.id.txtIncompleteFrameCount);
        connectionModeText.setText("");
        // Before the first frame, every control is disabled except the fullscreen, hard
        // fullscreen, dewarp mode and quality buttons. setLiveBgUI enables event list and settings
        // once connected.
        if (!monitorStarted) {
            recordingButton.setEnabled(false);
            audioButton.setEnabled(false);
            speakerButton.setEnabled(false);
            snapshotButton.setEnabled(false);
            qvgaButton.setEnabled(false);
            eventListButton.setEnabled(false);
            settingButton.setEnabled(false);
            verticalButton.setEnabled(false);
            horizontalButton.setEnabled(false);
        }
        audioButton.setOnClickListener(portraitClickListener);
        speakerButton.setOnClickListener(portraitClickListener);
        recordingButton.setOnClickListener(portraitClickListener);
        snapshotButton.setOnClickListener(portraitClickListener);
        qvgaButton.setOnClickListener(portraitClickListener);
        fullscreenButton.setOnClickListener(portraitClickListener);
        dewarpModeButton.setOnClickListener(portraitClickListener);
        hardFullscreenButton.setOnClickListener(portraitClickListener);
        eventListButton.setOnClickListener(portraitClickListener);
        verticalButton.setOnClickListener(portraitClickListener);
        horizontalButton.setOnClickListener(portraitClickListener);
        maxQualityButton.setOnClickListener(portraitClickListener);
        midQualityButton.setOnClickListener(portraitClickListener);
        minQualityButton.setOnClickListener(portraitClickListener);
        titleText.setOnClickListener(portraitClickListener);
        onlineLayout.setOnClickListener(portraitClickListener);
        // An unknown status, the empty default included, gets the connecting style.
        if (connectionStatusButton != null) {
            if (getText(com.tutk.onf.R.string.connstus_connecting).toString().equals(connStatus)) {
                connectionStatusButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_corners_connecting);
            } else if (getText(com.tutk.onf.R.string.connstus_connected).toString().equals(connStatus)) {
                connectionStatusButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_corners_online);
            } else if (getText(com.tutk.onf.R.string.connstus_wrong_password).toString().equals(connStatus)) {
                connectionStatusButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_corners_wrongpw);
            } else {
                connectionStatusButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_corners_connecting);
            }
        }
        connectionStatusButton.setText(connStatus);
        // The flip buttons follow flipEnabled, but a running recording overrides this below and
        // disables them.
        if (flipEnabled) {
            verticalButton.setEnabled(true);
            horizontalButton.setEnabled(true);
        } else {
            verticalButton.setEnabled(false);
            horizontalButton.setEnabled(false);
        }
        if (recording) {
            recordingLayout.setVisibility(0);
            recordingButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_lv_record_stop);
            snapshotButton.setEnabled(false);
            qvgaButton.setEnabled(false);
            verticalButton.setEnabled(false);
            horizontalButton.setEnabled(false);
        }
        // The else branch runs both when not talking and when talking with device audio already
        // started. In each case it hides recordingProgressBar and shows the idle speaker icon.
        if (talking && !soundToDeviceStarted) {
            Camera camera = this.camera;
            if (camera != null) {
                camera.TK_startSoundToDevice(channel);
                speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_lv_talking_h);
            }
        } else {
            this.recordingProgressBar.setVisibility(8);
            speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_call_on_switch);
        }
        // Listening is restarted on every rebuild through startSoundToPhone, which posts
        // startListenRunnable again.
        boolean listening = this.listening;
        if (listening) {
            CameraDevice camera = this.camera;
            if (camera != null) {
                startSoundToPhone(camera, channel, listening);
            }
        }
        int level = qualityLevel;
        if (level != -1) {
            setQualityButtonColor(level);
        }
        Log.e("Rowan", "---Dewarp---findViewById");
        // Every rebuild takes a new DewarpView from the new layout, and setDevice runs before
        // restoreSettings.
        this.dewarpView = (DewarpView) findViewById(com.tutk.onf.R.id.dewarpview);
        this.dewarpView.setDevice(uid);
        if (!firstDewarpInit) {
            this.dewarpView.restoreSettings();
        } else {
            firstDewarpInit = false;
        }
        // Portrait clears the dewarp click listener, while landscape sets dewarpListener.
        this.dewarpView.setClickListener(null);
        // Example: a stream with videoHeight 1080 turns on the larger scale limit, while one with
        // 720 does not.
        if (videoHeight >= 1080) {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setScaleMax(true);
            }
        } else {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setScaleMax(false);
            }
        }
        // If getMode returns neither mode, sphereMode and the icon keep their old values.
        if (this.dewarpView.getMode() == KIDewarp.KIDewarpMode.KIDewarp_Pano) {
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_pano));
            sphereMode = false;
        } else if (this.dewarpView.getMode() == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_flat));
            sphereMode = true;
        }
        Log.e("Rowan", "---Dewarp---setSkwiGLViewListener");
        screenOrientation = ScreenOrientation.PORTRAIT;
    }

    @Override
    public void showModifySecurityCodeDialog() {
        // The skip flag is saved before the dialog opens. A tap outside does not close the dialog,
        // and ChangePasswordClickListener gets all three fields plus the dialog.
        notCheckPassword = true;
        SharedPreferenceUtils.putPreference(this, passwordCheckKey, true);
        passwordChecking = false;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, com.tutk.onf.R.style.HoloAlertDialog))
                .create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        View view = dialog.getLayoutInflater().inflate(com.tutk.onf.R.layout.modify_security_code, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        EditText oldPasswordText = (EditText) view.findViewById(com.tutk.onf.R.id.edtOldPassword);
        EditText newPasswordText = (EditText) view.findViewById(com.tutk.onf.R.id.edtNewPassword);
        EditText confirmPasswordText = (EditText) view.findViewById(com.tutk.onf.R.id.edtConfirmPassword);
        Button okButton = (Button) view.findViewById(com.tutk.onf.R.id.btnOK);
        Button cancelButton = (Button) view.findViewById(com.tutk.onf.R.id.btnCancel);
        okButton.setOnClickListener(new ChangePasswordClickListener(this, oldPasswordText, newPasswordText, confirmPasswordText, dialog));
        cancelButton.setOnClickListener(new ExitDialogClickListener(this, dialog));
        dialog.show();
    }

    final void setQualityButtonColor(int level) {
        // Level 1 highlights MAX, 3 highlights MID, and any other value, 5 included, highlights
        // MIN. The other two buttons turn white.
        if (level != 1) {
            if (level != 3) {
                if (level != 5) {
                    midQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
                    minQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.bg_hightlight));
                    maxQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
                } else {
                    midQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
                    minQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.bg_hightlight));
                    maxQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
                }
            } else {
                midQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.bg_hightlight));
                minQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
                maxQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
            }
        } else {
            midQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
            minQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.white));
            maxQualityButton.setTextColor(getResources().getColor(com.tutk.onf.R.color.bg_hightlight));
        }
    }

    private void initWithBundle(Bundle bundle) {
        // Called from onCreate and again for each event intent, so bundle must be non-null. The
        // order is: window flags, fields from the bundle, skip-check preference, handlers, device
        // lookup, info lookup, event-type flags, connect, UI init, permission check.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ac = this;
        active = true;
        this.uid = bundle.getString("dev_uid");
        uuid = bundle.getString("dev_uuid");
        viewPassword = bundle.getString("view_pwd");
        connStatus = bundle.getString("conn_status");
        channel = bundle.getInt("camera_channel");
        selectedChannel = bundle.getInt("camera_channel");
        monitorIndex = bundle.getInt("MonitorIndex");
        eventType = bundle.getString("event_type", "");
        AppLog.debug("FisheyeLiveViewActivity", "eventType = " + eventType);
        passwordCheckKey = this.uid;
        // Stored as a Boolean; a device that was never saved reads the default false.
        notCheckPassword = (Boolean) SharedPreferenceUtils.getPreference(this, passwordCheckKey, false);
        LogUtils.I("FisheyeLiveViewActivity", "\u68c0\u6d4b\u5bc6\u7801key\uff1a" + passwordCheckKey + ", notCheckPassword = " + notCheckPassword);
        // Both handlers must exist before anything posts the idle, listen or dialog runnables. All
        // the remove helpers assume handler is not null. A new intent keeps them, so the runnables
        // already posted can still be removed.
        if (handler == null) {
            handler = new MessageHandler<>(messageListener);
            uiHandler = new MessageHandler<>(uiMessageListener);
        }
        // Both uid and uuid must match, ignoring case. The first match wins and gets both
        // listeners registered; with no match, camera keeps its previous value.
        for (CameraDevice device : InitCamActivity.devices) {
            if (!this.uid.equalsIgnoreCase(device.getUID()) || !uuid.equalsIgnoreCase(device.getUUID())) {
                continue;
            }
            this.camera = device;
            CameraDevice camera = this.camera;
            camera.inLive = true;
            camera.TK_registerIOTCListener(iotcListener);
            this.camera.TK_registerVideoDataListeners(videoDataListener);
            break;
        }
        // deviceInfo is dereferenced just below, so some entry in cameraList must match.
        for (CameraInfo info : InitCamActivity.cameraList) {
            if (this.uid.equalsIgnoreCase(info.uid) && uuid.equalsIgnoreCase(info.uuid)) {
                deviceInfo = info;
                break;
            }
        }
        // A per-device flag switches the app-wide AppLog debug output on or off.
        if (deviceInfo.logEnabled == 1) {
            AppLog.isDebug = true;
        } else {
            AppLog.isDebug = false;
        }
        // "2000" with echo cancelling turns on both audio directions without setting fromEvent.
        // "2000" without it, and any other non-empty type, set fromEvent, which forces a connect
        // below. An empty type clears fromEvent.
        if (eventType.equalsIgnoreCase("2000")) {
            if (deviceInfo.acousticEcho == 1) {
                this.listening = true;
                talking = true;
            } else {
                removeIframeRunnable();
                fromEvent = true;
            }
        } else if (eventType.equalsIgnoreCase("")) {
            fromEvent = false;
        } else {
            removeIframeRunnable();
            fromEvent = true;
        }
        if (this.camera != null) {
            AppLog.debug("FisheyeLiveViewActivity", "==== myCamera != null ====");
            if (deviceInfo.acousticEcho == 1) {
                this.camera.TK_startAcousticEchoCanceler();
            }
            this.camera.TK_registerIOTCListener(iotcListener);
            // Pending commands are cleared before a possible reconnect.
            this.camera.TK_removeAllCmd();
            // Connects when the session is down, when opened from an event, or when conn_status
            // was empty. A null conn_status does not equal "" and does not force a connect.
            if (!this.camera.isSessionConnected() || fromEvent || "".equals(connStatus)) {
                AppLog.debug("FisheyeLiveViewActivity", "==== ! myCamera.isSessionConnected() ====");
                this.camera.TK_connect(uid, deviceInfo.viewAccount, deviceInfo.viewPassword);
            }
            initAudioFormat();
        }
        runOnUiThread(new InitUiRunnable(this));
        // The permission check runs last. A false result makes onPause skip its teardown until
        // onRequestPermissionsResult answers request 100.
        hasStoragePermission = getStoragePermissions(this);
    }

    private boolean getStoragePermissions(Activity activity) {
        // Runtime permissions exist from API 23; below that the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean granted = checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 100);
            Log.e("FisheyeLiveViewActivity", "[getStoragePermissions]-\u7533\u8bf7\u5b58\u50a8\u6743\u9650\uff1a" + granted);
            return granted;
        }
        return true;
    }

    /** Returns true if granted, otherwise requests the permission and returns false. */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        // context is cast to Activity for the request, so it must be one. When the check fails,
        // the request starts and false is returned at once.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }

    private void eventToLive(Intent intent) {
        Bundle extras = intent.getExtras();
        AppLog.debug("sampleTPNS", "eventToLive");
        // Without extras the current session is kept.
        if (extras == null) {
            return;
        }
        initWithBundle(extras);
    }

    public void setLiveBgUI(String status) {
        // Chooses the overlay from the status text: connecting shows the spinner; connected
        // enables event list and settings and shows play plus the saved thumbnail; wrong password
        // shows the unknown-device icon; anything else shows the refresh icon. A null status
        // changes nothing.
        AppLog.debug("FisheyeLiveViewActivity", "==== setLiveBgUI ====");
        if (status != null) {
            if (getText(com.tutk.onf.R.string.connstus_connecting).toString().equals(status)) {
                loadingProgressBar.setVisibility(0);
                onlineLayout.setVisibility(0);
                playImage.setVisibility(8);
            } else if (getText(com.tutk.onf.R.string.connstus_connected).toString().equals(status)) {
                eventListButton.setEnabled(true);
                settingButton.setEnabled(true);
                onlineLayout.setVisibility(0);
                loadingProgressBar.setVisibility(8);
                playImage.setImageResource(com.tutk.onf.R.drawable.btn_play);
                playImage.setVisibility(0);
                // The same path saveThumbnail writes when the camera uid equals deviceInfo.uid, so
                // the frame saved there becomes the preview.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + deviceInfo.uid
                        + "/Snapshot/Snapshot.png");
                if (file.exists()) {
                    // A file that exists but cannot be decoded is handled like a missing one.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        deviceInfo.hasSnapshot = true;
                        thumbnailImage.setImageBitmap(bitmap);
                        thumbnailImage.setVisibility(0);
                        backgroundImage.setVisibility(8);
                        AppLog.debug("FisheyeLiveViewActivity", "==== imageView.setImageBitmap(bitmap); ====");
                    } else {
                        deviceInfo.hasSnapshot = false;
                        thumbnailImage.setVisibility(8);
                        backgroundImage.setVisibility(0);
                    }
                } else {
                    deviceInfo.hasSnapshot = false;
                    thumbnailImage.setVisibility(8);
                    backgroundImage.setVisibility(0);
                }
            } else if (getText(com.tutk.onf.R.string.connstus_wrong_password).toString().equals(status)) {
                onlineLayout.setVisibility(0);
                loadingProgressBar.setVisibility(8);
                thumbnailImage.setVisibility(8);
                backgroundImage.setVisibility(0);
                playImage.setImageResource(com.tutk.onf.R.drawable.btn_add_device_unknow);
                playImage.setVisibility(0);
            } else {
                onlineLayout.setVisibility(0);
                loadingProgressBar.setVisibility(8);
                thumbnailImage.setVisibility(8);
                backgroundImage.setVisibility(0);
                playImage.setImageResource(com.tutk.onf.R.drawable.btn_add_device_refresh);
                playImage.setVisibility(0);
            }
        }
    }

    @Override
    public void onBitmapCaptured(Bitmap bitmap, boolean isOnKeyBack) {
        Log.e("FisheyeLiveViewActivity",
                "--test 1--isOnKeyBack = " + isOnKeyBack + " ,   bitmap==null:" + (bitmap == null));
        // With isOnKeyBack set, the frame becomes the device thumbnail. Otherwise it is saved to
        // snapshotPath, and message 98 goes to handler on success. A null bitmap is ignored.
        if (bitmap != null) {
            if (isOnKeyBack) {
                saveThumbnail(bitmap);
            } else if (saveImage(snapshotPath, bitmap)) {
                handler.sendEmptyMessage(98);
            }
        }
    }

    private boolean saveImage(String path, Bitmap bitmap) {
        // Scales the capture to the stream's size and writes it, replacing any existing file.
        // Example: a 640x360 capture with a 1280x720 stream is scaled by 2.0 on both axes. Both
        // bitmaps are recycled in finally, so the caller must not use bitmap afterwards. Returns
        // false only on IOException.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = (float) videoWidth / width;
        float scaleY = (float) videoHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            float quality;
            // lower the JPEG quality in steps of 5 until the estimated size fits
            for (quality = 100.0F; scaled.getByteCount() * (quality / 100.0F) > 1.2E06F && quality != 10.0F; quality -= 5.0F) {}
            // Example: a bitmap whose getByteCount is 3,686,400 (1280x720 at 4 bytes a pixel)
            // still exceeds the limit at 35, giving 1,290,240, and stops at 30, giving 1,105,920,
            // which is under 1,200,000. Quality does not go below 10.
            scaled.compress(Bitmap.CompressFormat.JPEG, (int) quality, stream);
            stream.flush();
            Log.i("FisheyeLiveViewActivity", "saveImage: path = " + path);
        } catch (IOException e) {
            Log.e("FisheyeLiveViewActivity", e.toString());
            return false;
        } finally {
            if (scaled != null && !scaled.isRecycled()) {
                scaled.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return true;
    }

    void setupViewInLandscapeLayout(boolean isFisheye) {
        // Inflates the landscape layout and rebinds the controls it holds to
        // landscapeClickListener. onlineLayout, playImage, loadingProgressBar, settingButton and
        // eventListButton are not rebound, so they keep pointing at the previous layout's views.
        AppLog.debug("FisheyeLiveViewActivity", "==== setupViewInLandscapeLayout run ==== type = " + NewMultiViewActivity.isFisheye);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(com.tutk.onf.R.layout.titlebar);
        actionBar.hide();
        setContentView(com.tutk.onf.R.layout.live_view_dewarp_landscape);
        softMonitorLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.softMonitorLayout);
        hardMonitorLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.hardMonitorLayout);
        toolbarLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.toolbar_layout);
        // Toolbar and title bar start hidden with toolbarShown false, so the first tap in OnClick
        // shows them.
        toolbarShown = false;
        toolbarLayout.setVisibility(4);
        titleBarLayout = (RelativeLayout) findViewById(com.tutk.onf.R.id.layoutTitleBar);
        titleBarLayout.setVisibility(8);
        titleText = (TextView) findViewById(com.tutk.onf.R.id.tvTitle);
        titleText.setText(deviceInfo.nickName);
        audioButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_sound);
        speakerButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_speaker);
        recordingButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_recording);
        snapshotButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_snapshot);
        qvgaButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_QVGA);
        dewarpModeButton = (ImageButton) findViewById(com.tutk.onf.R.id.btn_DewarpMode);
        verticalButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_vertical);
        horizontalButton = (ImageButton) findViewById(com.tutk.onf.R.id.button_horizontal);
        qualityLayout = (LinearLayout) findViewById(com.tutk.onf.R.id.video_quality_Layout);
        recordingLayout = (LinearLayout) findViewById(com.tutk.onf.R.id.layoutRecording);
        maxQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMAX);
        midQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMID);
        minQualityButton = (Button) findViewById(com.tutk.onf.R.id.btnMIN);
        recordingTip = (TextView) findViewById(com.tutk.onf.R.id.recording_tip);
        recordingText = (TextView) findViewById(com.tutk.onf.R.id.tvRecording);
        this.recordingProgressBar = (ProgressBar) findViewById(com.tutk.onf.R.id.recodingprogressBar);
        audioButton.setOnClickListener(landscapeClickListener);
        speakerButton.setOnClickListener(landscapeClickListener);
        recordingButton.setOnClickListener(landscapeClickListener);
        snapshotButton.setOnClickListener(landscapeClickListener);
        qvgaButton.setOnClickListener(landscapeClickListener);
        dewarpModeButton.setOnClickListener(landscapeClickListener);
        verticalButton.setOnClickListener(landscapeClickListener);
        horizontalButton.setOnClickListener(landscapeClickListener);
        maxQualityButton.setOnClickListener(landscapeClickListener);
        midQualityButton.setOnClickListener(landscapeClickListener);
        minQualityButton.setOnClickListener(landscapeClickListener);
        titleText.setOnClickListener(landscapeClickListener);
        if (flipEnabled) {
            verticalButton.setEnabled(true);
            horizontalButton.setEnabled(true);
        } else {
            verticalButton.setEnabled(false);
            horizontalButton.setEnabled(false);
        }
        if (recording) {
            recordingLayout.setVisibility(0);
            recordingButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_lv_record_stop);
            snapshotButton.setEnabled(false);
            qvgaButton.setEnabled(false);
            verticalButton.setEnabled(false);
            horizontalButton.setEnabled(false);
        }
        // Same rule as in portrait, but with the landscape talking and idle speaker icons.
        if (talking && !soundToDeviceStarted) {
            Camera camera = this.camera;
            if (camera != null) {
                camera.TK_startSoundToDevice(channel);
                speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_lv_talking_s_h);
            }
        } else {
            this.recordingProgressBar.setVisibility(8);
            speakerButton.setBackgroundResource(com.tutk.onf.R.drawable.btn_land_call_on_switch);
        }
        boolean listening = this.listening;
        if (listening) {
            CameraDevice camera = this.camera;
            if (camera != null) {
                startSoundToPhone(camera, channel, listening);
            }
        }
        int level = qualityLevel;
        if (level != -1) {
            setQualityButtonColor(level);
        }
        this.dewarpView = (DewarpView) findViewById(com.tutk.onf.R.id.dewarpview);
        this.dewarpView.setDevice(uid);
        if (!firstDewarpInit) {
            this.dewarpView.restoreSettings();
        } else {
            firstDewarpInit = false;
        }
        // Landscape sends dewarp clicks to dewarpListener.
        this.dewarpView.setClickListener(dewarpListener);
        if (videoHeight >= 1080) {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setScaleMax(true);
            }
        } else {
            DewarpView dewarpView = this.dewarpView;
            if (dewarpView != null) {
                dewarpView.setScaleMax(false);
            }
        }
        if (this.dewarpView.getMode() == KIDewarp.KIDewarpMode.KIDewarp_Pano) {
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_pano));
            sphereMode = false;
        } else if (this.dewarpView.getMode() == KIDewarp.KIDewarpMode.KIDewarp_Sphere) {
            dewarpModeButton.setImageDrawable(ContextCompat.getDrawable(this, com.tutk.onf.R.drawable.btn_dewarp_fisheye_flat));
            sphereMode = true;
        }
        // Landscape is recorded as LANDSCAPE_COL_MAJOR; the checks elsewhere compare only against
        // PORTRAIT.
        screenOrientation = ScreenOrientation.LANDSCAPE_COL_MAJOR;
    }

    public void startSoundToPhone(CameraDevice device, int channel, boolean isListening) {
        // Starts phone audio, shows recordingProgressBar and disables audioButton, then posts
        // startListenRunnable 5 seconds later. Nothing is removed first, so a second call within
        // those 5 seconds queues a second post.
        soundToPhoneStarted = true;
        device.TK_startSoundToPhone(channel, isListening);
        this.recordingProgressBar.setVisibility(0);
        audioButton.setEnabled(false);
        handler.postDelayed(startListenRunnable, 5000L);
    }

    private void saveThumbnail(Bitmap bitmap) {
        // Writes the frame to Thumbnail/<uid>/Snapshot/Snapshot.png under external storage, the
        // file setLiveBgUI reads. Failures are logged and otherwise ignored.
        if (bitmap == null) {
            return;
        }
        File thumbnailDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
        File deviceDir = new File(thumbnailDir.getAbsolutePath() + File.separator + this.camera.getUID());
        File snapshotDir = new File(deviceDir.getAbsolutePath() + File.separator + "Snapshot");
        // mkdir creates a single level, so the Thumbnail, device and Snapshot directories are made
        // in that order. A SecurityException leaves a level missing, and the write below then
        // fails and is logged.
        if (!thumbnailDir.exists()) {
            try {
                thumbnailDir.mkdir();
            } catch (SecurityException e) {}
        }
        if (!deviceDir.exists()) {
            try {
                deviceDir.mkdir();
            } catch (SecurityException e) {}
        }
        if (!snapshotDir.exists()) {
            try {
                snapshotDir.mkdir();
            } catch (SecurityException e) {}
        }
        String path = snapshotDir.getAbsoluteFile() + File.separator + "Snapshot.png";
        File file = new File(path);
        // Deleted first, so opening in append mode still starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path, true);
            // PNG is lossless, so the quality value 50 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            stream.flush();
            stream.close();
            AppLog.info("FisheyeLiveViewActivity", "saveImage suceess, path = " + path);
        } catch (Exception e) {
            Log.e("FisheyeLiveViewActivity", "saveImage Exception = " + e.getMessage());
        } finally {
            // On success the stream was already closed inside the try; this block matters when
            // compress or flush threw.
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void setResolutionText(TextView view) {
        // Level 1 shows high, 3 medium, and any other value, -1 included, low. A null view changes
        // nothing.
        if (view != null) {
            Log.i("FisheyeLiveViewActivity", "level = " + qualityLevel);
            int level = qualityLevel;
            if (level != 1) {
                if (level != 3) {
                    if (level != 5) {
                        view.setText(com.tutk.onf.R.string.txt_low);
                    } else {
                        view.setText(com.tutk.onf.R.string.txt_low);
                    }
                } else {
                    view.setText(com.tutk.onf.R.string.txt_medium);
                }
            } else {
                view.setText(com.tutk.onf.R.string.txt_high);
            }
        }
    }

    /**
     * Zoom requests from the listener are ignored.
     */
    @Override
    public void zoomSurface(float scale) {}

    /**
     * Thread that updates the recording clock about once a second through the UI thread until
     * stopTimer is called. running is volatile, so a stop from the UI thread is seen by the loop.
     */
    class RecordTimer extends Thread {
        String timeText;
        long now = 0L;
        long lastTime = 0L;
        long elapsed = 0L;
        public volatile boolean running = false;
        Time time = new Time("UTC");

        public void stopTimer() {
            running = false;
        }

        @Override
        public void run() {
            running = true;
            while (running) {
                now = System.currentTimeMillis();
                long current = now;
                long last = lastTime;
                // On the first pass lastTime is 0, the gap is huge, elapsed stays 0 and "00:00" is
                // shown. A gap of 1,000 to 1,999 ms is added, for example 1,003 ms; a gap of 2,000
                // ms or more adds nothing.
                if (current - last >= 1000L) {
                    if (current - last >= 2000L) {
                        elapsed += 0L;
                    } else {
                        elapsed += current - last;
                    }
                    // Time in UTC makes set(elapsed) read as a plain duration, so 75,000 ms
                    // formats as "01:15". %M shows minutes within the hour, so after 60 minutes
                    // the display restarts at "00".
                    time.set(elapsed);
                    timeText = time.format("%M:%S");
                    FisheyeLiveViewActivity.this.runOnUiThread(new RecordTimeRunnable(FisheyeLiveViewActivity.this));
                    lastTime = now;
                }
            }
        }
    }

    enum ScreenOrientation {
        PORTRAIT,
        LANDSCAPE_ROW_MAJOR,
        LANDSCAPE_COL_MAJOR
    }
}
