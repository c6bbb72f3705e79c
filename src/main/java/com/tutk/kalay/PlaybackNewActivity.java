/*
 * Plays back one recorded camera event on a device looked up by UUID. onCreate reads the event and
 * device extras, registers the listeners, connects, sends the start-playback command and schedules
 * a delayed runnable. Helper listener and callback objects each receive this activity and work on
 * its package-visible fields, such as streamHandle, the views and the static playState. playState
 * decides the play/pause icon, the pausing in onPause and the resuming in onResume. The layout
 * switches by orientation between full-screen video and a portrait view with info and controls.
 * onDestroy unregisters the listeners, sends the stop command and stops the stream, and Back in
 * portrait returns the event data and snapshot path to the caller.
 */
package com.tutk.kalay;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class PlaybackNewActivity extends SherlockActivity
{
    boolean snapshotOk;
    ProgressBar progressBar;
    VideoSeekBar seekBar;
    LinearLayout seekProgressLayout;
    private RelativeLayout videoLayout;
    private LinearLayout playbackInfoLayout;
    private LinearLayout controlLayout;
    private ImageButton fullScreenButton;
    int pendingPlayCount;
    int cameraChannel;
    TextView resolutionText;
    TextView startTimeText;
    TextView endTimeText;
    private TextView eventTypeText;
    private TextView eventTimeText;
    ImageButton playPauseButton;
    VideoMonitor videoMonitor = null;
    /**
     * -1 means no stream is open; onResume, togglePlayPause and onDestroy only touch the stream
     * when the handle is 0 or more.
     */
    int streamHandle = -1;
    boolean isRunning = true;
    private boolean landscapeMode = true;
    boolean isPlaybackReady = true;
    int seekCount = 0;
    private final int portraitWidth = 720;
    private final int portraitHeight = 1280;
    private String snapshotPath = "";
    int timeOffset;
    CameraDevice camera = null;
    private String devUuid;
    private String devUid;
    private String devNickname;
    private String viewAccount;
    private String viewPassword;
    private String eventUuid;
    private int eventType;
    long startTimeMillis = 0;
    long eventTimeSeconds = 0;
    AVIOCTRLDEFs.STimeDay eventTime;

    private long lastUpdateTime = 0;

    int playPosition = 0;
    int playDuration = 0;

    private final int timeoutMillis = 10000;


    /**
     * formatTime reuses this builder, formatter and argument array on every call, clearing the
     * builder first, so no new objects are allocated per call.
     */
    private StringBuilder timeBuilder = new StringBuilder();
    private Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    private final Object[] formatArgs = new Object[3];

    /**
     * 线程池
     */
    private ScheduledExecutorService scheduledExecutor = null;
    /**
     * 延时任务处理器
     */
    Handler delayHandler = null;
    /**
     * 消息处理器
     */
    Handler messageHandler = null;

    boolean isReady = true;

    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 保存当前尚未授权的权限
     */
    List<String> deniedPermissions = new ArrayList<>();
    /**
     * 是否有所有权限
     */
    boolean permissionGranted = false;
    /**
     * 请求码
     */
    private final int permissionRequestCode = 100;


    /**
     * Collects the permissions not yet granted. If any are missing, it asks for the whole
     * permissions array, not just the missing ones, under request code 100. The answer arrives
     * later in onRequestPermissionsResult, which sets permissionGranted.
     */
    private void initPermission() {
        // Cleared first so that repeated calls do not pile up entries from earlier checks.
        deniedPermissions.clear();
        // 遍历数组中的每项权限
        for (int i = 0; i < permissions.length; i++) {
            // 未授权的权限加入列表
            if (ContextCompat.checkSelfPermission(PlaybackNewActivity.this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() > 0) {
            permissionGranted = false;
            // 有未授权的权限时申请权限
            ActivityCompat.requestPermissions(PlaybackNewActivity.this, permissions,
                    permissionRequestCode);
            Log.i("PlaybackNewActivity", "[initPermission]-正在申请权限，个数：" + deniedPermissions.size());
        } else {
            permissionGranted = true;
            Log.i("PlaybackNewActivity", "[initPermission]-有权限");
        }
    }


    /**
     * Posted by onCreate with a 5000 ms delay and removed from delayHandler by
     * removeDelayedRunnable in onDestroy.
     */
    Runnable delayRunnable = new DelayPlayRunnable(this);


    private void enterFullScreen(boolean isRunSoft) {
        getActionBar().hide();
        playbackInfoLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.GONE);
        // MATCH_PARENT in both directions and no BELOW rule, so the video area covers the whole
        // window while the info, controls and full-screen button are gone.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(params);

        // States 1 (playing) and 3 (waiting after the start command) show the pause icon; any
        // other state shows the play icon.
        if (playState == 3 || playState == 1) {
            playPauseButton.setBackgroundResource(R.drawable.btn_pause);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.btn_video_play);
        }
    }

    private void exitFullScreen(boolean isRunSoft) {
        final ActionBar bar = getActionBar();
        // The custom title bar is inflated again on each switch to portrait, and its text is then
        // reset to the playback title.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.titlebar);
        final TextView titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(getText(R.string.dialog_Playback));
        bar.show();

        playbackInfoLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.VISIBLE);

        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Keeps the video at a 3:2 ratio of the screen width; for example, width 720 gives 720 * 2
        // / 3 = 480 pixels of height.
        int realHeight = width * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, realHeight);
        // Places the video under the info block, which is visible again in this mode.
        params.addRule(RelativeLayout.BELOW, R.id.playback_info);
        videoLayout.setLayoutParams(params);
        videoLayout.setBackgroundColor(Color
                .rgb(0, 0, 0));
        if (playState == 3 || playState == 1) {
            playPauseButton.setBackgroundResource(R.drawable.btn_pause);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.btn_video_play);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the layout; any other orientation value leaves it as
        // it is.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换为横屏
            enterFullScreen(NewMultiViewActivity.isCodecUnavailable);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换为竖屏
            exitFullScreen(NewMultiViewActivity.isCodecUnavailable);
        }
    }

    boolean isSeeking = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.activity_playback);


        // Both callbacks are field initializers, so they already exist when onCreate runs, even
        // though they appear further down.
        delayHandler = new MessageHandler<>(delayCallback);
        messageHandler = new MessageHandler<>(messageCallback);

        Bundle bundle = this.getIntent().getExtras();
        this.devUuid = bundle != null ? bundle.getString("dev_uuid") : "";
        this.devUid = bundle != null ? bundle.getString("dev_uid") : "";
        this.devNickname = bundle != null ? bundle.getString("dev_nickname") : "";
        this.cameraChannel = bundle != null ? bundle.getInt("camera_channel") : -1;
        this.viewAccount = bundle != null ? bundle.getString("view_acc") : "";
        this.viewPassword = bundle != null ? bundle.getString("view_pwd") : "";
        this.eventType = bundle != null ? bundle.getInt("event_type") : -1;
        this.eventUuid = bundle != null ? bundle.getString("event_uuid") : null;
        // With any extras present, eventTime is always built from the "event_time2" bytes, and
        // later calls use it without a null check.
        this.eventTime = (bundle != null) ? new AVIOCTRLDEFs.STimeDay(bundle.getByteArray("event_time2")) : null;
        if (eventTime != null) {
            String millisText = String.valueOf(eventTime.getTimeInMillis());
            // Drops the last three digits of the millisecond value to get whole seconds; for
            // example, 1234567 ms becomes "1234", which is 1234 s.
            eventTimeSeconds = Long.valueOf(millisText.substring(0, millisText.length() - 3));
        }

        // 注册、注销干脆放在 onCreate、onDestory
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            // The UUID match ignores case, and the first matching device wins. Its listeners are
            // registered before connecting, so no callback from the connection is missed.
            if (devUuid.equalsIgnoreCase(cameraDevice.getUUID())) {
                camera = cameraDevice;
                camera.TK_registerIOTCListener(iotcListener);
                camera.TK_setCameraListener(cameraListener);
                camera.TK_registerVideoDataListeners(videoDataListener);
                camera.TK_connect(devUid, viewAccount, viewPassword);
                break;
            }
        }
        bindViews();
        if (camera != null) {
            // 开始回放
            camera.sendPlaybackControl(cameraChannel, 16, 0, eventTime.toByteArray());
            camera.TK_registerVideoDataListeners(videoDataListener);
            // Stays at 3 until other code moves it to 1 or 2. togglePlayPause does not change
            // state 3, and onPause and onResume act only on state 1.
            playState = 3;

            // The delayed runnable is only scheduled when a device matched.
            delayHandler.postDelayed(delayRunnable, 5000);
        }
        File file = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.getAppFolderName(this));
        // mkdir creates only the last folder level; a SecurityException is swallowed, so the
        // folder may still be missing afterwards.
        if (!file.exists()) {
            try {
                // 按照指定的路径创建文件夹
                file.mkdir();
            } catch (SecurityException e) {
            }
        }
        // With no device matched there is no snapshot, and the path stays empty.
        if (camera != null) {
            // Builds the name as folder/UID_channel_localTime.png. This same path goes back to the
            // caller as "file_path" in returnResult.
            snapshotPath = file.getAbsolutePath() + "/"
                    + camera.getUID() + "_" + cameraChannel
                    + "_" + eventTime.getLocalTime2()
                    + ".png";
        }
        // The permission request is asynchronous, so onCreate finishes, and the snapshot path is
        // set, whether or not the permission is granted.
        initPermission();
    }


    private InterfaceCtrl.SimpleCameraListener cameraListener = new PlaybackSnapshotListener(this);


    private View.OnClickListener fullScreenClickListener = new FullScreenClickListener(this);

    /**
     * 播放/暂停 点击事件
     */
    private View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this);


    /**
     * 监听
     */
    private InterfaceCtrl.SimpleMonitorListener monitorListener = new PlaybackMonitorListener(this);

    private SeekBar.OnSeekBarChangeListener seekBarListener = new PlaybackSeekBarListener(this);

    private final int mediaRequestCode = 101;
    private final int audioRequestCode = 102;
    private final int cameraRequestCode = 103;

    /**
     * MessageHandler 接收消息后的回调
     */
    private MessageHandler.HandlerCallback messageCallback = new PlaybackMessageCallback(this);

    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new PlaybackIOTCListener(this);

    private InterfaceCtrl.SimpleIRegisterVideoDataListener videoDataListener = new PlaybackVideoDataListener(this);

    /**
     * 延时任务处理器的回调
     */
    private MessageHandler.HandlerCallback delayCallback = new PlaybackDelayCallback(this);

    Runnable positionUpdateRunnable = new PlaybackStateRunnable(this);

    /**
     * 截图
     */
    final void takeSnapshot() {
        if (camera != null) {
            // Writes the current frame of the open stream to snapshotPath.
            boolean b = camera.TK_setSnapshotByCurrentBitmap(streamHandle, snapshotPath, 0);
            Log.i("PlaybackNewActivity", "截图-通道：" + streamHandle + "，路径：" + snapshotPath
                    + ", isRunSoft: " + NewMultiViewActivity.isCodecUnavailable + "   是否截图成功  b:"+b);
            // Only a failed capture changes the flag here, and it sets it to false.
            if (!b) {
                snapshotOk = false;
            }
        }
    }

    /**
     * 关闭事件回放界面，返回控制界面
     */
    private void returnResult() {
        // intent 返回必要的参数
        Bundle bundle = new Bundle();
        bundle.putInt("event_type", eventType);
        // Returns the same keys that onCreate read, plus "file_path", so the caller can find the
        // event and the snapshot.
        bundle.putByteArray("event_time2", eventTime.toByteArray());
        bundle.putString("event_uuid", eventUuid);
        bundle.putString("file_path", snapshotPath);
        bundle.putString("dev_uuid", devUuid);
        bundle.putString("dev_uid", devUid);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            int orientation = getResources().getConfiguration().orientation;
            // In landscape, Back only switches to portrait: PortraitOrientationTask runs on the UI
            // thread, and returning false skips the default Back handling, so the activity stays
            // open.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AppLog.d("PlaybackNewActivity", "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
                runOnUiThread(new PortraitOrientationTask(this));
                return false;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                AppLog.d("PlaybackNewActivity", "==== onKeyDown quit====");
                // The result is set and finish is called before the default Back handling runs.
                this.returnResult();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending delayed runnable is cancelled first, so it cannot fire after teardown.
        removeDelayedRunnable();
        if (videoMonitor != null) {
            videoMonitor.TK_deattachCamera();
        }
        if (camera != null) {
            AppLog.i("PlaybackNewActivity", " ==== onDestroy ====");
            Log.d("toco", "unregisterIOTCListener");
            camera.TK_unregisterIOTCListener(iotcListener);
            camera.TK_unregisterVideoDataListeners(videoDataListener);
            camera.TK_setCameraListener(null);
            // 停止回放
            camera.sendPlaybackControl(cameraChannel, 1, 0, eventTime.toByteArray());
            if (streamHandle >= 0) {
                AppLog.d("PlaybackNewActivity", "==== quit stop====");
                camera.TK_stop(streamHandle);
                // Reset so that no later code uses a stopped handle.
                streamHandle = -1;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // An empty permissions array arrives when the request is interrupted; nothing
                // changes in that case.
                if (permissions.length == 0) {
                    break;
                }
                String permission = permissions[0];
                // Two-step string match: the hash picks a case, and equals confirms it. The
                // write-storage permission maps to 0 and any other string maps to -1.
                int hash = permission.hashCode();
                switch (hash) {
                    case 1365911975:
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            hash = 0;
                            break;
                        }
                    default:
                        hash = -1;
                }
                // Case 0 only records whether the first result was granted; it then falls through
                // to empty defaults.
                switch (hash) {
                    case 0:
                        // Only the first result is checked.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            this.permissionGranted = true;
                        } else {
                            this.permissionGranted = false;
                        }
                    default:
                }
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Acts only while playing. playState stays 1, so onResume can restart the same stream.
        if (camera != null && playState == 1) {
            // 暂停时，停止视频流
            if (camera != null) {
                // The same command 0 is sent in onResume, which the comment there describes as a
                // toggle.
                camera.sendPlaybackControl(cameraChannel, 0, 0, eventTime.toByteArray());
                if (playPauseButton != null) {
                    playPauseButton.setBackgroundResource(R.drawable.btn_pause);
                }
            }
            // 暂停时，停止语音播放
            camera.TK_stopSoundToPhone(streamHandle);
            // 暂停时，停止视屏展示
            camera.TK_stopShow(streamHandle);
            // 暂停时，停视图
            if (videoMonitor != null) {
                // Detaching stops the view from drawing frames of this stream while the activity
                // is in the background.
                videoMonitor.TK_deattachCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A playback stopped by onPause (still state 1) goes on: the device resumes (command 0
        // toggles) and the stream, sound and view start again.
        if (camera != null && playState == 1 && streamHandle >= 0) {
            camera.sendPlaybackControl(cameraChannel, 0, 0, eventTime.toByteArray());
            camera.TK_startShow(streamHandle, true, NewMultiViewActivity.isCodecUnavailable, false);
            camera.TK_startSoundToPhone(streamHandle, true);
            videoMonitor.TK_attachCamera(camera, streamHandle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 切换播放/暂停状态
     */
    final void togglePlayPause() {
        // Without an open stream or a device, a click does nothing.
        if (streamHandle >= 0 && camera != null) {
            // Switches only between 1 and 2; state 3 (waiting) is left unchanged.
            if (playState == 2) {
                playState = 1;
                // 设置播放状态图片
                if (playPauseButton != null) {
                    playPauseButton.setBackgroundResource(R.drawable.btn_pause);
                }
            } else if (playState == 1)  {
                playState = 2;
                // 设置播放状态图片
                if (playPauseButton != null) {
                    playPauseButton.setBackgroundResource(R.drawable.btn_video_play);
                }
            }

            // 是否播放
            if (videoMonitor != null) {
                if (playState == 2) {
                    // 停止
                    camera.TK_stopSoundToPhone(streamHandle);
                    videoMonitor.TK_deattachCamera();

                } else {
                    // 开始
                    camera.TK_startSoundToPhone(streamHandle, true);
                    videoMonitor.TK_attachCamera(PlaybackNewActivity.this.camera, streamHandle);
                }
            }
        }
    }

    /**
     * 去掉待处理的消息
     */
    private void removeDelayedRunnable() {
        // delayRunnable is assigned at construction, so this check always passes.
        if (delayRunnable != null) {
            AppLog.d("PlaybackNewActivity", "==== reMoveDelayRun ====");
            delayHandler.removeCallbacks(delayRunnable);
        }
    }


    /**
     * 绑定视图
     */
    private void bindViews() {
        eventTypeText = (TextView) findViewById(R.id.txtEventType);
        eventTimeText = (TextView) findViewById(R.id.txtEventTime);
        resolutionText = (TextView) findViewById(R.id.txtResolution);

        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);

        playPauseButton = (ImageButton) findViewById(R.id.btnPlayPause);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        seekBar = (VideoSeekBar) findViewById(R.id.seek_progress);
        // The listener objects are fields created at construction, so they exist before the views
        // are bound.
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        playPauseButton.setOnClickListener(playPauseClickListener);
        playPauseButton.setBackgroundResource(R.drawable.btn_pause);
        // Needs eventTime, so bindViews must run after onCreate has read the extras.
        eventTypeText.setText(InitCamActivity.getEventTypeText(this, eventType, false));
        eventTimeText.setText(eventTime.getLocalTime());

        // 这几个控件是为了隐藏和显示的
        videoLayout = (RelativeLayout) findViewById(R.id.layoutView);
        playbackInfoLayout = (LinearLayout) findViewById(R.id.playback_info);
        controlLayout = (LinearLayout) findViewById(R.id.layout);
        seekProgressLayout = (LinearLayout) findViewById(R.id.layout_seek_progress);
        fullScreenButton = (ImageButton) findViewById(R.id.btn_FullScreen);
        fullScreenButton.setOnClickListener(fullScreenClickListener);

        String codeMode = (NewMultiViewActivity.isCodecUnavailable ? "软解" : "硬解");
        Log.i("PlaybackNewActivity", codeMode);

        // The video view is found before the orientation switch because enterFullScreen and
        // exitFullScreen both resize its parent layout.
        videoMonitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
        videoMonitor.TK_setMonitorListener(monitorListener);
        // Attaches with the current streamHandle, which is still -1 here unless already set; with
        // no device matched there is nothing to attach.
        if (camera != null) {
            videoMonitor.TK_attachCamera(PlaybackNewActivity.this.camera, streamHandle);
        }

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Rotations 0 and 180 get the portrait layout; 90 and 270 get full screen. The first
        // layout therefore follows the current display rotation.
        final int rotation = wm.getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            exitFullScreen(NewMultiViewActivity.isCodecUnavailable);
        } else {
            enterFullScreen(NewMultiViewActivity.isCodecUnavailable);
        }
    }


    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 1, 125 / 60 = 2 and 5, which formats as "01:02:05". Hours above 99 keep
     * all their digits.
     */
    final String formatTime(int seconds) {
        timeBuilder.setLength(0);
        formatArgs[0] = seconds / 3600; // hours
        formatArgs[1] = seconds % 3600 / 60; // minutes
        formatArgs[2] = seconds % 3600 % 60 % 60; // seconds
        return timeFormatter.format("%1$02d:%2$02d:%3$02d", formatArgs).toString().trim();
    }

    /**
     * 当前播放状态：1 播放中，2 暂停，3 开始回放后等待中
     */
    static int playState = 0;
}
