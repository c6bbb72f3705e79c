/*
 * Plays and controls one channel of a DVR. onCreate picks the shared CameraDevice, CameraInfo and
 * channel list by uid and uuid and names the channel. It then reconnects the session, starts
 * channel 0 and the selected channel, or posts a connected message as if the camera had sent one.
 * Every camera callback becomes a Message on handler, whose handling, like the button handling,
 * lives in helper classes built with this activity. The package-private fields and methods here
 * are the state and actions those helpers share. onPause stops sound, video and recording and
 * unregisters the listener, and onResume registers it again.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

import java.util.ArrayList;

/**
 * Live view of one channel of a DVR: listen, talk, record, snapshot, quality, flip and the
 * channel and device names. Connection and device replies arrive on handler and are handled by
 * ConnectionMessageHandler; every control routes through DvrClickListener.
 */
public class DvrLiveViewNewActivity extends Activity {
    static final String TAG = "DvrLiveViewNewActivity";

    /**
     * Set in onConfigurationChanged. onKeyDown uses it to turn Back in landscape into a return to
     * portrait.
     */
    enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    Context context;
    Handler handler;
    CameraDevice camera;
    CameraInfo device;
    String devUid;
    int selectedChannel;
    /**
     * Starts empty. onResume treats empty like connected: both become connecting unless the
     * channel is really up.
     */
    String connStatus = "";
    /**
     * This is the DeviceEntry's own list when that DVR has one; otherwise it is an empty local
     * list.
     */
    ArrayList<ChannelInfo> channelList;
    /**
     * Defaults to CH plus the 1-based number, so channel 0 shows CH1, until a stored name is
     * found.
     */
    String channelName;
    /**
     * Set by ChannelNameSaveListener just before the rename request, so the reply handling can use
     * it.
     */
    String newChannelName;
    Orientation orientation = Orientation.PORTRAIT;

    VideoMonitor monitor;
    TextView connStatusText;
    TextView nickNameText;
    TextView channelNameText;
    RelativeLayout onlineLayout;
    ProgressBar progressBar;
    ImageView offlineLayout;
    ProgressBar waitingView;
    RelativeLayout passwordLoadingView;
    TextView tipsText;
    ImageButton soundButton;
    ImageButton landSoundButton;
    ImageButton callButton;
    ImageButton landCallButton;
    ImageButton recordButton;
    ImageButton landRecordButton;
    ImageButton snapshotButton;
    ImageButton landSnapshotButton;
    ImageButton qvgaButton;
    ImageButton landQvgaButton;
    ImageButton videoModeButton;
    ImageButton landVideoModeButton;
    private LinearLayout videoQualityLayout;
    private Button maxButton;
    private Button midButton;
    private Button minButton;
    private RelativeLayout monitorContainer;
    /**
     * Holds the portrait layout params of the monitor container. They are saved on entering
     * landscape and restored on leaving it.
     */
    private ViewGroup.LayoutParams monitorContainerParams;

    // Debug panel (shown when the device's debug mode is on).
    View debugHiddenView;
    View debugInfoLayout;
    TextView debugInfoPanel;
    boolean adjustDebugLayout = false;
    TextView frameRateText;
    TextView bitrateText;
    TextView onlineNumberText;
    TextView frameCountText;
    TextView incompleteFrameCountText;
    TextView sidText;
    TextView ioCtrlText;
    TextView sessionInfoText;
    TextView decoderText;
    /**
     * These are the last frame statistics from receiveFrameInfo. They are written on the callback
     * thread before message 99 is sent and read when it is handled.
     */
    int frameRateValue;
    long bitrateValue;
    int onlineNumberValue;
    int frameCountValue;
    int incompleteFrameCountValue;

    boolean isListening = false;
    /**
     * True from startListening until updateListenState or the 5 s timeout clears it. The timeout
     * acts only while this is set.
     */
    boolean waitingListenResult = false;
    boolean isSpeaking = false;
    boolean isTalkOn = false;
    boolean waitingTalkResult = false;
    boolean isRecording = false;
    boolean isQvgaShown = false;
    boolean videoModeReceived = false;
    /**
     * Video mode and quality start at -1, meaning not yet reported. relayoutDebugView shows any
     * quality other than 1 or 3 as low, including -1.
     */
    int videoMode = -1;
    byte videoQuality = -1;
    boolean isChangingPassword = false;
    String newPassword;
    String oldPassword;
    String snapshotPath;

    InterfaceCtrl.SimpleCameraListener cameraListener = new InterfaceCtrl.SimpleCameraListener();
    private View.OnClickListener clickListener = new DvrClickListener(this);
    Runnable hideTipsRunnable = new DvrHideTipsRunnable(this);

    /** Hides the quality panel again (posted 2 s after it was shown). */
    Runnable hideQvgaRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the portrait button here and the landscape button through updateQvgaLayout,
            // which also hides the quality panel.
            qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
            isQvgaShown = false;
            updateQvgaLayout();
        }
    };

    /** Stops watching 30 minutes after the live video was started. */
    Runnable autoStopRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.d(TAG, "==== autoStop run ====");
            // The monitor is detached before the selected channel's video stops. Any recording
            // then ends, and the current status is drawn again, so a connected status brings back
            // the play button.
            if (monitor != null) {
                monitor.TK_deattachCamera();
            }
            camera.TK_stopShow(selectedChannel);
            stopRecording();
            showConnectionStatus(connStatus);
        }
    };

    /**
     * No start-listen result comes from the camera for every device, so the sound buttons are
     * shown as listening 5 s after the start at the latest.
     */
    private Runnable listenTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If a stop came in between, updateListenState has cleared the flag and the buttons
            // are left as they are.
            if (waitingListenResult) {
                waitingListenResult = false;
                waitingView.setVisibility(View.GONE);
                soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                soundButton.setEnabled(true);
                landSoundButton.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
                landSoundButton.setEnabled(true);
            }
        }
    };

    /** Passes the camera's callbacks to handler, using the codes ConnectionMessageHandler reads. */
    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveSessionInfo(Camera cam, int resultCode) {
            // Session results carry no channel, so the selected channel is sent as avChannel and
            // the result code itself becomes the message code.
            if (cam == camera) {
                sendToHandler(resultCode, selectedChannel, null);
            }
        }

        @Override
        public void receiveChannelInfo(Camera cam, int avIndex, int resultCode) {
            // Channel results keep their own avIndex, so the handler can tell channel 0 from the
            // selected channel.
            if (cam == camera) {
                sendToHandler(resultCode, avIndex, null);
            }
        }

        @Override
        public void receiveFrameInfo(Camera cam, int avIndex, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
            // Only the selected channel's statistics are kept. The fields are set before message
            // 99, so the handler reads this frame's values.
            if (cam == camera && avIndex == selectedChannel) {
                frameRateValue = frameRate;
                bitrateValue = bitRate;
                onlineNumberValue = onlineNum;
                frameCountValue = frameCount;
                incompleteFrameCountValue = incompleteFrameCount;
                handler.sendEmptyMessage(99);
            }
        }

        @Override
        public void receiveIOCtrlData(Camera cam, int avIndex, int type, byte[] data) {
            if (cam == camera) {
                // IO control replies use the message type as the code, such as 1459 for the
                // channel rename, with the raw payload in the bundle.
                sendToHandler(type, avIndex, data);
            }
        }

        @Override
        public void retStartChannel(Camera cam, int avIndex, int resultCode) {
            if (cam == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("avChannel", avIndex);
                bundle.putInt("ret", resultCode);
                // The start-channel result goes under the fixed code 97 with avChannel and ret in
                // the bundle. Code 96 below carries listenRet, and codes 95 and 99 carry no data.
                Message msg = handler.obtainMessage(97);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void retStartListen(Camera cam, int sessionId, Boolean resultCode) {
            if (cam == camera) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("listenRet", resultCode);
                Message msg = handler.obtainMessage(96);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void debugSessionInfo(Camera cam, int resultCode) {
            if (cam == camera) {
                // Debug session and debug channel reports both map to 95 with no payload, and
                // their result codes are dropped.
                handler.sendEmptyMessage(95);
            }
        }

        @Override
        public void debugChannelInfo(Camera cam, int avIndex, int resultCode) {
            if (cam == camera) {
                handler.sendEmptyMessage(95);
            }
        }
    };

    /** The debug resolution line counts only once the monitor shows video. */
    private InterfaceCtrl.SimpleMonitorListener monitorListener = new InterfaceCtrl.SimpleMonitorListener() {
        @Override
        public void monitorIsReady(int avIndex, boolean ready) {
            adjustDebugLayout = ready;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.d(TAG, "==== onCreate run ====");
        context = this;
        Bundle bundle = getIntent().getExtras();
        devUid = bundle.getString("dev_uid");
        String devUuid = bundle.getString("dev_uuid");
        // Uses getString with a default, so a missing conn_status gives an empty string rather
        // than null. A missing camera_channel reads as 0.
        connStatus = bundle.getString("conn_status", "");
        selectedChannel = bundle.getInt("camera_channel");
        // Precondition: the device must be in both shared lists (matched ignoring case). device is
        // used below without a null check.
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            if (devUid.equalsIgnoreCase(cameraDevice.getUID()) && devUuid.equalsIgnoreCase(cameraDevice.getUUID())) {
                camera = cameraDevice;
                break;
            }
        }
        for (CameraInfo cameraInfo : InitCamActivity.cameraList) {
            if (devUid.equalsIgnoreCase(cameraInfo.uid) && devUuid.equalsIgnoreCase(cameraInfo.uuid)) {
                device = cameraInfo;
                break;
            }
        }
        // The channel entry is matched by exact uid, while camera and device are matched ignoring
        // case.
        for (DeviceEntry entry : InitCamActivity.deviceNameList) {
            if (devUid.equals(entry.uid)) {
                channelList = entry.channels;
                break;
            }
        }
        if (channelList == null) {
            channelList = new ArrayList<>();
        }
        channelName = "CH" + (selectedChannel + 1);
        // For example, selectedChannel 2 with no stored row for index 2 keeps the name CH3.
        for (ChannelInfo channelInfo : channelList) {
            if (channelInfo.channelIndex == selectedChannel) {
                channelName = channelInfo.name;
                break;
            }
        }
        // Sets the app-wide debug flag from this device, so logging follows the device opened
        // last.
        AppLog.isDebug = device.logEnabled == 1;
        // Created before initViews and before the listener is registered, because callbacks and
        // sendToHandler post to it.
        handler = new MessageHandler<>(new ConnectionMessageHandler(this));
        initViews();

        camera.TK_registerIOTCListener(iotcListener);
        // The connected message (2) starts channel 0 and the selected channel once the session
        // is up.
        if (!camera.TK_isSessionConnected()) {
            // A stale session is torn down, and the connect work is posted to handler instead of
            // running inside onCreate.
            camera.TK_disconnect();
            handler.post(new DelayConnectTask(this));
        } else if (!camera.TK_isChannelConnected(selectedChannel)) {
            // Channel 0 is started first whenever it is down. For example, opening channel 3 on a
            // connected session starts 0 and then 3.
            if (!camera.TK_isChannelConnected(0)) {
                camera.TK_start(0);
            }
            camera.TK_start(selectedChannel);
        } else {
            // Already up: handled like a connected message, so a push still starts the video.
            sendToHandler(Camera.CONNECTION_STATE_CONNECTED, selectedChannel, null);
        }
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.titlebar);
        }
        setContentView(R.layout.live_view_acty);
        channelNameText = (TextView) findViewById(R.id.bar_text);
        if (channelNameText != null) {
            channelNameText.setText(channelName);
            // The channel title takes clicks through the same clickListener as the toolbar
            // buttons.
            channelNameText.setOnClickListener(clickListener);
        }
        setTitle(channelName);
        nickNameText = (TextView) findViewById(R.id.tvTitle);
        nickNameText.setText(device.nickName);
        // The DVR view has no settings and no PTZ.
        findViewById(R.id.bar_right_imgBtn).setVisibility(View.GONE);
        findViewById(R.id.btn_ptz).setVisibility(View.GONE);

        monitorContainer = (RelativeLayout) findViewById(R.id.relayoutContainler);
        monitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
        monitor.TK_setMonitorListener(monitorListener);
        connStatusText = (TextView) findViewById(R.id.btn_ConnectionStatus);
        onlineLayout = (RelativeLayout) findViewById(R.id.rl_online);
        progressBar = (ProgressBar) findViewById(R.id.s_progressBar);
        offlineLayout = (ImageView) findViewById(R.id.play_img);
        waitingView = (ProgressBar) findViewById(R.id.recodingprogressBar);
        passwordLoadingView = (RelativeLayout) findViewById(R.id.layout_loading);
        tipsText = (TextView) findViewById(R.id.recording_tip);
        soundButton = (ImageButton) findViewById(R.id.btnSound);
        landSoundButton = (ImageButton) findViewById(R.id.btn_sound);
        callButton = (ImageButton) findViewById(R.id.btnSpeaker);
        landCallButton = (ImageButton) findViewById(R.id.btn_speaker);
        recordButton = (ImageButton) findViewById(R.id.buttonRecording);
        landRecordButton = (ImageButton) findViewById(R.id.button_recording);
        // Snapshot is locked with QVGA while recording, as in the live view.
        snapshotButton = (ImageButton) findViewById(R.id.buttonSnapshot);
        landSnapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
        qvgaButton = (ImageButton) findViewById(R.id.buttonQVGA);
        landQvgaButton = (ImageButton) findViewById(R.id.button_QVGA);
        videoModeButton = (ImageButton) findViewById(R.id.buttonVertical);
        landVideoModeButton = (ImageButton) findViewById(R.id.button_vertical);
        videoQualityLayout = (LinearLayout) findViewById(R.id.videoQualityLayout);
        maxButton = (Button) findViewById(R.id.btnMAX);
        midButton = (Button) findViewById(R.id.btnMID);
        minButton = (Button) findViewById(R.id.btnMIN);

        debugHiddenView = findViewById(R.id.txtResolution1);
        debugInfoLayout = findViewById(R.id.pnlCameraInfo);
        debugInfoPanel = (TextView) findViewById(R.id.txtResolution);
        frameRateText = (TextView) findViewById(R.id.txtFrameRate);
        bitrateText = (TextView) findViewById(R.id.txtBitRate);
        onlineNumberText = (TextView) findViewById(R.id.txtOnlineNumber);
        frameCountText = (TextView) findViewById(R.id.txtFrameCount);
        incompleteFrameCountText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
        sidText = (TextView) findViewById(R.id.txtSID);
        ioCtrlText = (TextView) findViewById(R.id.txtCMD);
        sessionInfoText = (TextView) findViewById(R.id.txtConnectionMode);
        decoderText = (TextView) findViewById(R.id.txtCodec);

        // Each id must exist in live_view_acty, because the findViewById result below is used
        // without a check. All of these controls share one DvrClickListener.
        int[] ids = {R.id.btnMAX, R.id.btnMID, R.id.btnMIN, R.id.btnSpeaker, R.id.btn_speaker, R.id.btnSound,
                R.id.btn_sound, R.id.buttonRecording, R.id.button_recording, R.id.buttonSnapshot,
                R.id.button_snapshot, R.id.buttonQVGA, R.id.button_QVGA, R.id.tvTitle, R.id.rl_online,
                R.id.btn_eventlist, R.id.btnFullScreen, R.id.buttonHorizontal, R.id.button_horizontal,
                R.id.buttonVertical, R.id.button_vertical};
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }
        // setToolsEnabled leaves the video mode buttons out, so its calls never enable them.
        videoModeButton.setEnabled(false);
        landVideoModeButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // inLive is set and the listener registered on every resume, because onPause clears both.
        camera.inLive = true;
        camera.TK_registerIOTCListener(iotcListener);
        // A connected status passed in counts only while the channel is really up.
        if (camera.TK_isSessionConnected() && camera.TK_isChannelConnected(selectedChannel)) {
            connStatus = getText(R.string.connstus_connected).toString();
            connStatusText.setBackgroundResource(R.drawable.btn_corners_online);
        } else if (getText(R.string.connstus_connected).toString().equals(connStatus) || "".equals(connStatus)) {
            connStatus = getText(R.string.connstus_connecting).toString();
            connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
        }
        connStatusText.setText(connStatus);
        showConnectionStatus(connStatus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the auto-stop first, then stops recording before the monitor is detached and the
        // video stops.
        handler.removeCallbacks(autoStopRunnable);
        if (isRecording) {
            stopRecording();
        }
        if (camera != null) {
            if (monitor != null) {
                monitor.TK_deattachCamera();
            }
            camera.inLive = false;
            camera.TK_unregisterIOTCListener(iotcListener);
            // Both audio directions and the video of the selected channel stop, and the flags and
            // button images below go back to off.
            camera.TK_stopSoundToDevice(selectedChannel);
            camera.TK_stopSoundToPhone(selectedChannel);
            camera.TK_stopShow(selectedChannel);
        }
        isListening = false;
        isSpeaking = false;
        isTalkOn = false;
        soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
        landSoundButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
        callButton.setBackgroundResource(R.drawable.btn_call_on_switch);
        landCallButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable and message, including the auto-stop, the hide timers and
        // the listen timeout.
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.TK_unregisterIOTCListener(iotcListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, Back first returns to portrait.
        if (keyCode == KeyEvent.KEYCODE_BACK && orientation != Orientation.PORTRAIT) {
            // Back is consumed here: super is skipped, so the activity does not finish while in
            // landscape.
            runOnUiThread(new AutoRunLiveRunnable(this));
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (monitor != null) {
            // The monitor's zoom is reset on each rotation.
            monitor.scaleReset();
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        orientation = landscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // In landscape the video fills the screen and toolbarLayout shows the tools over it.
        if (landscape) {
            // The saved params are restored on the next change to portrait. If none were saved,
            // the portrait layout is left as it is.
            monitorContainerParams = monitorContainer.getLayoutParams();
            monitorContainer.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (monitorContainerParams != null) {
            monitorContainer.setLayoutParams(monitorContainerParams);
        }
        // Views that appear only in portrait are hidden in landscape, and toolbarLayout does the
        // opposite.
        int portraitVisibility = landscape ? View.GONE : View.VISIBLE;
        findViewById(R.id.layoutTitleBar).setVisibility(portraitVisibility);
        findViewById(R.id.layoutCameraInfo).setVisibility(portraitVisibility);
        findViewById(R.id.speakerLayout).setVisibility(portraitVisibility);
        findViewById(R.id.btnFullScreen).setVisibility(portraitVisibility);
        findViewById(R.id.toolbarLayout).setVisibility(landscape ? View.VISIBLE : View.GONE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (landscape) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Each message carries avChannel and data in its bundle; data is null for session and channel
     * results.
     */
    private void sendToHandler(int what, int avChannel, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The connection changed: recording stops and the tools stay locked until the channel is
     * ready again.
     */
    void onConnectionChanged() {
        AppLog.d(TAG, "==== onConnectionChanged ====");
        if (isRecording) {
            stopRecording();
        }
        // Locks the buttons of both orientations until onChannelReady enables them again.
        setToolsEnabled(false);
    }

    /** The session reported connected (for any channel). */
    void onConnectedState() {
        AppLog.d(TAG, "==== onConnectedState ==== channel " + selectedChannel);
    }

    /** The selected channel is up: the tools can be used and its quality is asked for (803). */
    void onChannelReady() {
        setToolsEnabled(true);
        camera.refreshChannel(selectedChannel);
    }

    private void setToolsEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        landRecordButton.setEnabled(enabled);
        snapshotButton.setEnabled(enabled);
        landSnapshotButton.setEnabled(enabled);
        qvgaButton.setEnabled(enabled);
        landQvgaButton.setEnabled(enabled);
        soundButton.setEnabled(enabled);
        landSoundButton.setEnabled(enabled);
        callButton.setEnabled(enabled);
        landCallButton.setEnabled(enabled);
    }

    /**
     * Shows the video area for a connection status: a spinner while connecting, the play button
     * when connected, the password button for a wrong password and the refresh button otherwise.
     */
    void showConnectionStatus(String status) {
        // A null status leaves the view as it is. Any text other than connecting, connected or
        // wrong password, such as disconnected, shows the refresh image.
        if (status == null) {
            return;
        }
        onlineLayout.setVisibility(View.VISIBLE);
        if (getText(R.string.connstus_connecting).toString().equals(status)) {
            progressBar.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (getText(R.string.connstus_connected).toString().equals(status)) {
            offlineLayout.setImageResource(R.drawable.btn_play);
        } else if (getText(R.string.connstus_wrong_password).toString().equals(status)) {
            offlineLayout.setImageResource(R.drawable.btn_add_device_unknow);
        } else {
            offlineLayout.setImageResource(R.drawable.btn_add_device_refresh);
        }
        offlineLayout.setVisibility(View.VISIBLE);
    }

    /** Starts the video of the selected channel (the monitor is attached by AutoRunTask). */
    void startAutoRun() {
        onlineLayout.setVisibility(View.GONE);
        // Any pending auto-stop is cleared before the video starts again.
        handler.removeCallbacks(autoStopRunnable);
        // Passes the codec flag shared with NewMultiViewActivity.
        camera.TK_startShow(selectedChannel, true, NewMultiViewActivity.isCodecUnavailable, false);
    }

    /** Asks the device for a stream quality (1 max, 3 mid, 5 min); reply 801. */
    void setVideoQuality(int quality) {
        if (camera != null) {
            // The quality is cast to a byte, so 3 is sent as 0x03.
            camera.setVideoQuality(selectedChannel, (byte) quality);
        }
    }

    /** Level 1 highlights MAX, level 3 MID and every other level MIN. */
    void applyVideoQuality(int level) {
        int white = getResources().getColor(R.color.white);
        int highlight = getResources().getColor(R.color.bg_hightlight);
        maxButton.setTextColor(level == 1 ? highlight : white);
        midButton.setTextColor(level == 3 ? highlight : white);
        // For example, level 5 or -1 highlights only MIN.
        minButton.setTextColor(level != 1 && level != 3 ? highlight : white);
    }

    /** Restarts the auto-hide of the quality panel while it is shown. */
    void resetHideTimer() {
        // The pending hide is always cancelled first. A new one is posted only while the panel is
        // shown, so closing the panel leaves no timer behind.
        handler.removeCallbacks(hideQvgaRunnable);
        if (isQvgaShown) {
            handler.postDelayed(hideQvgaRunnable, 2000L);
        }
    }

    void hideOtherPanels() {
        tipsText.setVisibility(View.GONE);
    }

    void updateQvgaLayout() {
        videoQualityLayout.setVisibility(isQvgaShown ? View.VISIBLE : View.GONE);
        landQvgaButton.setBackgroundResource(isQvgaShown ? R.drawable.btn_lv_qvga_h : R.drawable.btn_land_qvga_switch);
    }

    /** Cancels a pending hide, so a new tip stays up for its full time. */
    void showTips() {
        // Callers post hideTipsRunnable after this; stopRecording does so with 2 s.
        handler.removeCallbacks(hideTipsRunnable);
    }

    void hideProgressDialog() {
        waitingView.setVisibility(View.GONE);
    }

    /** Starts listening; the buttons come back with reply 96 or after 5 s. */
    void startListening(CameraDevice cameraDevice, int channel, boolean enabled) {
        // The flag is set before the request, so the timeout sees it. Both sound buttons stay
        // disabled until listenTimeoutRunnable re-enables them.
        waitingListenResult = true;
        cameraDevice.TK_startSoundToPhone(channel, enabled);
        soundButton.setEnabled(false);
        landSoundButton.setEnabled(false);
        handler.removeCallbacks(listenTimeoutRunnable);
        handler.postDelayed(listenTimeoutRunnable, 5000L);
    }

    void onListenStarted() {
        // A reply cancels the 5 s timeout but leaves waitingListenResult unchanged.
        handler.removeCallbacks(listenTimeoutRunnable);
    }

    /** Listening was stopped: a pending start no longer counts. */
    void updateListenState() {
        waitingListenResult = false;
        handler.removeCallbacks(listenTimeoutRunnable);
    }

    void stopRecording() {
        // Guarded, so a call made while not recording, such as from autoStopRunnable, changes
        // nothing.
        if (isRecording) {
            recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
            landRecordButton.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
            snapshotButton.setEnabled(true);
            landSnapshotButton.setEnabled(true);
            qvgaButton.setEnabled(true);
            landQvgaButton.setEnabled(true);
            waitingView.setVisibility(View.GONE);
            // The actual stop is handed to TaskScheduler with delay 0, and isRecording is cleared
            // right after scheduling.
            TaskScheduler.schedule(new DvrStopRecordingRunnable(this), 0);
            isRecording = false;
            tipsText.setText(getText(R.string.live_record_end));
            tipsText.setVisibility(View.VISIBLE);
            showTips();
            // The end-of-recording tip hides after 2 s. showTips cancels any older hide first, so
            // this timer runs in full.
            handler.postDelayed(hideTipsRunnable, 2000L);
        }
    }

    /** Free external storage in MiB, -1 when unknown. */
    long getAvailableStorageSize() {
        // The long-valued StatFs getters exist from API 18, so older systems report -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return -1L;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free blocks times block size gives bytes, then each division by 1024 moves up a unit.
        // For example, 2,000,000 blocks of 4096 bytes give 7812 MiB.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024L / 1024L;
    }

    String getSessionModeName(int mode) {
        // Mode 0 is P2P, 1 relay and 2 LAN; any other value, such as -1, gives the none text.
        if (mode == 0) {
            return getText(R.string.connmode_p2p).toString();
        } else if (mode == 1) {
            return getText(R.string.connmode_relay).toString();
        } else if (mode == 2) {
            return getText(R.string.connmode_lan).toString();
        }
        return getText(R.string.connmode_none).toString();
    }

    /** Shows the stream quality (high, medium, low) in the given resolution view. */
    static void relayoutDebugView(DvrLiveViewNewActivity activity, View view) {
        // Only a TextView is written. Quality 1 shows high, 3 medium, and any other value,
        // including -1, low.
        if (view instanceof TextView) {
            ((TextView) view).setText(activity.videoQuality == 1 ? R.string.txt_high
                    : activity.videoQuality == 3 ? R.string.txt_medium : R.string.txt_low);
        }
    }
}
