/*
 * Shows the live video of one camera, chosen from InitCamActivity's shared lists by matching both
 * uid and uuid from the launch extras, with controls for listening, talking, recording, snapshots,
 * quality, PTZ and speech input. onCreate builds the two message handlers and passes the extras to
 * loadIntentArgs, which picks the camera and its CameraInfo, reconnects when needed, inflates the
 * views and asks for permissions. onResume registers the IOTC listener, starts the show and
 * attaches the VideoMonitor; onPause saves a snapshot and stops the streams; onDestroy
 * disconnects. Most fields are package-private because separate listener and runnable classes,
 * each built with this activity, read and change them. Rotation rebuilds layout params and then
 * reapplies button state through updateViewState.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.TaskScheduler;
import com.tutk.kalay.tools.YuvBufferPool;
import com.tutk.kalay.view.roundmenu.DLRoundMenuView;
import com.tutk.kalay.xunfei.SpeechRecognitionHelper;
import com.tutk.kalay.xunfei.VoiceLineView;
import com.tutk.onf.R;
import com.tutk.utils.LogUtils;
import com.tutk.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LiveViewNewActivity extends SherlockActivity implements QuestionDialog.ConnectRouterListener, View.OnTouchListener {
	/**
	 * Static, so it is shared by every instance; buildVideoFileName overwrites it with the latest
	 * name on each call.
	 */
	private static String recordFileName;

	/******************************************************UI界面******************************************************/
	//连接状态按钮
	Button connectionStatusButton;
	//帧数信息提示层
	LinearLayout cameraInfoLayout;
	private TextView fpsText;
	private TextView bpsText;
	private TextView onlineNumberText;
	private TextView sidText;
	private TextView cmdText;
	private TextView frameRatioText;
	private TextView frameCountSlashText;
	TextView connectionModeText;
	TextView codecText;
	TextView resolutionText;
	TextView secondResolutionText;
	TextView frameRateText;
	TextView bitRateText;
	TextView onlineNumberInfoText;
	TextView sidInfoText;
	TextView cmdInfoText;
	TextView frameCountText;
	TextView incompleteFrameCountText;
	/**
	 * Thread pool for repeating PTZ moves during a long press. sendPtzCommand creates it lazily,
	 * handlePtzTouch shuts it down and nulls it on a long release, and onDestroy shuts it down.
	 */
	ScheduledExecutorService scheduledExecutor;
	/**
	 * Whether the PTZ controls are open. togglePtzPanel flips it after changing the views, onPause
	 * resets it to false, and updatePtzLayout redraws from it.
	 */
	private boolean ptzPanelShown;
	ImageButton soundSwitchButton;
	ImageButton soundButton;
	ImageButton speakerSwitchButton;
	ImageButton talkButton;
	/**
	 * Wall-clock time of the last PTZ press. On release the elapsed time is compared with
	 * ptzDelayMs to tell a tap from a long press.
	 */
	private long lastPtzDownTime;
	ImageButton landRecordButton;
	ImageButton recordButton;
	ImageButton landSnapshotButton;
	ImageButton snapshotButton;
	ImageButton landQvgaButton;
	ImageButton qvgaButton;
	ImageButton fullScreenButton;
	ImageButton eventListButton;
	ImageButton settingsButton;
	ImageButton landVerticalButton;
	ImageButton verticalButton;
	ImageButton landHorizontalButton;
	ImageButton horizontalButton;
	//语音识别指示器
	LinearLayout speechLayout;
	//语音中的声音跳动
	VoiceLineView voiceLineView;
	//退出语音识别
	private ImageView speechCancelIcon;
	TextView speechTextView;
	//监控画面加载动画
	RelativeLayout onlineLayout;
	private ImageView firstFrameImage;
	Context appContext;
	private ImageView backgroundImage;
	ImageView playImage;
	String devUid;
	private LinearLayout nullLayout;
	private String devUuid;
	//视频质量控制区域
	LinearLayout videoQualityLayout;
	//录像指示器
	LinearLayout recordingLayout;
	private RelativeLayout cameraInfoContainer;
	private RelativeLayout monitorContainer;
	ProgressBar recordProgressBar;
	private RelativeLayout speakerLayout;
	ProgressBar progressBar;
	RelativeLayout toolbarLayout;
	RelativeLayout titleBarLayout;
	private RelativeLayout soundLayout;
	TextView titleText;
	private RelativeLayout speakLayout;
	/**
	 * rescaleMonitor does nothing while videoWidth or videoHeight is 0, the int default, and
	 * changeQuality does nothing while videoWidth is 0.
	 */
	int videoWidth;
	private DLRoundMenuView roundMenuView;
	RelativeLayout loadingLayout;
	int videoHeight;
	ImageButton ptzButton;
	/**
	 * Copied from the monitor's layout params at the end of rescaleMonitor; when those params are
	 * MATCH_PARENT they hold -1.
	 */
	private int miniVideoHeight;
	private ImageButton landPtzButton;
	/**
	 * Set to devUid in loadIntentArgs and used as the SharedPreferences key for the
	 * noPasswordCheck flag.
	 */
	private String devKey;
	private int miniVideoWidth;
	private ImageButton ptzRightButton;
	private ImageButton ptzLeftButton;
	private ImageButton ptzUpButton;
	ImageButton ptzDownButton;
	private Button maxButton;
	private Button midButton;
	private Button minButton;
	TextView recordingText;
	TextView recordingTipText;
	RecordTimer recordTimer;
	TextView loadingText;
	String newPassword;
	String previousPassword;
	int videoModeValue;
	boolean pendingSoundToPhone = false;
	boolean finishOnSnapshot = false;
	int frameRate;
	/**
	 * Read from the "view_pwd" extra, but the connect call in loadIntentArgs passes
	 * deviceInfo.viewPassword instead.
	 */
	private String viewPassword = "";
	private String extraText = "";
	CameraDevice camera = null;
	CameraInfo deviceInfo = null;
	VideoMonitor videoMonitor = null;
	//主线程使用的
	Handler uiHandler = null;
	Handler messageHandler = null;
	/**
	 * Both set from extras in loadIntentArgs; channelIndex gets the same "camera_channel" value as
	 * channel.
	 */
	private int monitorIndex = -1;
	private int channelIndex = -1;
	/**
	 * Channel for show, sound, snapshot and recording calls, taken from the "camera_channel"
	 * extra; PTZ commands and refreshChannel use deviceInfo.channel instead.
	 */
	int channel = 0;
	int onlineNumber = 0;
	long bitRate = 0L;
	int frameCount = 0;
	int incompleteFrameCount = 0;
	int pendingCount = 0;
	int touchCount = 0;
	boolean autoStartFlag = false;
	boolean talkFlag = false;
	boolean recordingFlag = false;
	boolean qvgaFlag = false;
	boolean resumedFlag = false;
	boolean talkingFlag = false;
	boolean listenFlag = false;
	boolean resetFlag = false;
	String connStatus = "";
	/**
	 * Sent as the speed byte of every PTZ command, the stop command included.
	 */
	private final int ptzSpeed = 38;
	String connectionMode = null;
	private boolean bundleLoaded = false;
	boolean liveStopped = false;
	private boolean forceReconnect = false;
	boolean eventFlag = false;
	boolean landscapeLayoutSet = false;
	String eventType = "";
	/**
	 * Delay for watchTimeoutRunnable on uiHandler. Each post of it in this class follows
	 * cancelWatchTimeout, so posts from here never stack.
	 */
	private final int TIMEOUT_MILLISECONDS = 1800000;
	int retryCounter = 0;
	//当前视频分辨率级别
	int qualityLevel = -1;
	String eventUid = "";
	String eventTime = "";
	boolean securityPending = false;
	/**
	 * Loaded per device from SharedPreferences under devKey in loadIntentArgs, default false.
	 * cancel and showModifySecurityCodeDialog set it to true and store true under the same key, so
	 * later loads of that device read true.
	 */
	boolean noPasswordCheck = false;
	boolean eventHandled = false;
	int eventCount = 0;
	boolean speechEnabled = false;
	/**
	 * True while the request from initPermission is outstanding. While it is set, onPause returns
	 * early, so the stream is not torn down when the system permission dialog pauses the activity.
	 * onRequestPermissionsResult clears it for request code 100, whatever the grant results.
	 */
	private boolean permissionPending = false;
	/**
	 * Handles returned by TaskScheduler.schedule. Each cancel helper cancels with interruption and
	 * nulls its handle, so the next schedule replaces a pending run rather than adding a second
	 * one.
	 */
	private ScheduledFuture reattachFuture = null;
	private ScheduledFuture startListenFuture = null;
	ScheduledFuture qvgaFuture = null;
	ScheduledFuture dialogFuture = null;
	ScheduledFuture recordStopFuture = null;
	/**
	 * initPermission requests this whole array whenever at least one entry is missing, not only
	 * the missing ones.
	 */
	String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
	List<String> missingPermissions = new ArrayList<>();
	private final int permissionRequestCode = 100;
	/**
	 * Choose the renderer. cancel prefers RGB, then YUV, else plain TK_startShow, and
	 * loadIntentArgs and onDestroy register and unregister the matching decoder listener. Both
	 * start false.
	 */
	boolean yuvMode = false;
	boolean rgbMode = false;
	long recordLimitMs = 180000L;
	boolean frameFlag = false;
	/**
	 * The what code and bundle key of the delayed long-press message built in handlePtzTouch; the
	 * removeMessages call on release matches on this what code.
	 */
	private final int ptzMessageWhat = 101;
	private final String ptzCmdKey = "ptz_cmd";
	/**
	 * Hold threshold in ms. A release sooner than this counts as a tap and sends one command; a
	 * hold this long lets the delayed message fire. It is public and non-final, so it can be
	 * changed at run time.
	 */
	public int ptzDelayMs = 400;
	/**
	 * Set by rescaleMonitor from the screen shape. Any value other than PORTRAIT makes the back
	 * key and onPause switch the screen back to portrait.
	 */
	FrameMode frameMode = FrameMode.PORTRAIT;
	boolean landscapeFlag = false;
	/**
	 * These objects are created with the field initializers, before onCreate, and each keeps a
	 * reference to this activity. iotcListener is registered in loadIntentArgs and onResume and
	 * unregistered in onPause and onDestroy; the YUV and RGB listeners follow yuvMode and rgbMode.
	 */
	private InterfaceCtrl.SimpleMonitorListener monitorListener = new LiveViewMonitorListener(this);
	private InterfaceCtrl.OnDecoderYuvListener yuvListener = new LiveViewYuvListener(this);
	private InterfaceCtrl.OnDecoderRgbListener rgbListener = new LiveViewRgbListener(this);
	private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new LiveViewIotcListener(this);
	private View.OnLongClickListener longClickListener = new LiveViewTalkLongClickListener(this);
	private boolean speechActive = false;
	SpeechRecognitionHelper speechRecognizer = null;
	SpeechRecognitionHelper.Listener speechListener = new LiveViewSpeechListener(this);
	private MessageHandler.HandlerCallback messageCallback = new LiveViewMessageCallback(this);
	private View.OnClickListener clickListener = new LiveViewClickListener(this);
	private Runnable reattachRunnable = new LiveViewReattachRunnable(this);
	InterfaceCtrl.SimpleCameraListener cameraListener = new LiveViewCameraListener(this);
	St_SInfo sessionInfo = null;
	private MessageHandler.HandlerCallback uiHandlerCallback = new LiveViewUiHandlerCallback(this);
	private Runnable iframeRunnable = new IframeTimeoutRunnable(this);
	Runnable watchTimeoutRunnable = new LiveViewWatchTimeoutRunnable(this);
	Runnable recordStopRunnable = new LiveViewRecordStopRunnable(this);
	private Runnable startListenRunnable = new LiveViewStartListenRunnable(this);
	Runnable qvgaRunnable = new LiveViewQvgaRunnable(this);
	Runnable dialogRunnable = new LiveViewDialogRunnable(this);
	private Runnable pendingRunnable = new LiveViewPendingRunnable(this);

	/**
	 * Callback from QuestionDialog.ConnectRouterListener. It stores true under devKey so later
	 * loads of this device skip the password check, then restarts viewing: it detaches the
	 * monitor, re-arms the watch timeout, shows the spinner and overlay, starts the show with the
	 * renderer chosen by rgbMode or yuvMode, and reattaches the monitor only after the show has
	 * been started.
	 */
	@Override
	public void cancel() {
		noPasswordCheck = true;
		SharedPreferenceUtils.putPreference(this, devKey, true);
		if (videoMonitor != null) {
			videoMonitor.TK_deattachCamera();
		}
		cancelWatchTimeout();
		// TIMEOUT_MILLISECONDS is 30 minutes.
		uiHandler.postDelayed(watchTimeoutRunnable, TIMEOUT_MILLISECONDS);
		progressBar.setVisibility(View.VISIBLE);
		onlineLayout.setVisibility(View.VISIBLE);
		playImage.setVisibility(View.GONE);
		if (rgbMode) {
			camera.TK_startShowWithRGB(channel, true, NewMultiViewActivity.isCodecUnavailable, false);
		} else if (yuvMode) {
			camera.TK_startShowWithYUV(channel, true, NewMultiViewActivity.isCodecUnavailable, false);
		} else {
			camera.TK_startShow(channel, true, NewMultiViewActivity.isCodecUnavailable, false);
		}
		videoMonitor.TK_attachCamera(camera, channel);
	}

	/**
	 * Only request code 2 returning result 1 closes this activity; any other result leaves live
	 * view running.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 1) {
			finish();
		}
	}

	/**
	 * Orientations other than landscape and portrait, such as undefined, keep the current layout
	 * after the monitor scale is reset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLog.debug("LiveViewNewActivity", "==== onConfigurationChanged run ====");
		if (videoMonitor != null) {
			videoMonitor.scaleReset();
		}
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setupLandscapeLayout();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setupPortraitLayout();
		}
	}

	/**
	 * Both handlers must exist before loadIntentArgs runs, because for event launches it calls
	 * cancelIframeTask, which uses uiHandler. The launching intent must carry extras, because
	 * loadIntentArgs reads the bundle directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("LiveViewNewActivity", "==== onCreate run ====");
		Bundle bundle = getIntent().getExtras();
		uiHandler = new MessageHandler<>(uiHandlerCallback);
		messageHandler = new MessageHandler<>(messageCallback);
		loadIntentArgs(bundle);
	}

	/**
	 * The pending watch timeout is removed and the PTZ pool stopped first. Then the camera is
	 * disconnected and the IOTC and decoder listeners are removed. The YUV buffer pool is released
	 * only in YUV mode.
	 */
	@Override
	protected void onDestroy() {
		cancelWatchTimeout();
		if (scheduledExecutor != null) {
			scheduledExecutor.shutdownNow();
		}
		if (camera != null) {
			camera.TK_disconnect();
			camera.TK_unregisterIOTCListener(iotcListener);
			if (yuvMode) {
				camera.TK_unRegisterYuvListener(yuvListener);
				YuvBufferPool.release();
			}
			if (rgbMode) {
				camera.TK_unRegisterRgbListener(rgbListener);
			}
		}
		super.onDestroy();
	}

	/**
	 * In landscape the back key only rotates to portrait and returns without calling super, so the
	 * default back handling does not finish the activity. In portrait it cancels the iframe task
	 * and calls quitLive(0), which finishes, and super then handles the key as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppLog.debug("LiveViewNewActivity", "==== onKeyDown ====");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.debug("LiveViewNewActivity", "==== onKeyDown KEYCODE_BACK====");
			if (frameMode != FrameMode.PORTRAIT) {
				AppLog.debug("LiveViewNewActivity", "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
				runOnUiThread(new SetPortraitRunnable(this));
				return false;
			}
			AppLog.debug("LiveViewNewActivity", "==== onKeyDown quit====");
			cancelIframeTask();
			quitLive(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only a non-empty event_type reloads the screen, through handleEventIntent and
	 * loadIntentArgs, which may reconnect and which reinflates the layout. An empty value only
	 * updates eventType, and an intent without extras is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle data = intent.getExtras();
		if (data != null) {
			eventType = data.getString("event_type", "");
			boolean plainReopen = false;
			plainReopen = "".equalsIgnoreCase(eventType);
			Log.i("LiveViewNewActivity", "onNewIntent mIsOnNew = " + plainReopen + " eventType = " + eventType);
			if (!plainReopen) {
				handleEventIntent(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The PTZ controls are closed before the permission check, so they are reset even when the
		// rest of the teardown is skipped.
		ptzPanelShown = false;
		updatePtzLayout();
		//在权限面板中停留时，跳过处理
		Log.i("LiveViewNewActivity", "[onPause]-是否在申请权限：" + permissionPending);
		if (permissionPending) {
			return;
		}
		cancelWatchTimeout();
		cancelIframeTask();
		bundleLoaded = false;
		if (camera != null) {
			// The snapshot goes to Thumbnail/<uid>/Snapshot/Snapshot.png under external storage,
			// the same file updateConnStatusUi loads as the preview. File.mkdir creates one level
			// only, so each directory is made in turn; a false return or a SecurityException is
			// ignored, and the snapshot result is only logged.
			File pathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
			File uidPath = new File(pathFile.getAbsolutePath() + File.separator + camera.getUID());
			File snapshotPath = new File(uidPath.getAbsolutePath() + File.separator + "Snapshot");
			if (!pathFile.exists()) {
				try {
					pathFile.mkdir();
				} catch (SecurityException ex) {
				}
			}
			if (!uidPath.exists()) {
				try {
					uidPath.mkdir();
				} catch (SecurityException ex) {
				}
			}
			if (!snapshotPath.exists()) {
				try {
					snapshotPath.mkdir();
				} catch (SecurityException ex) {
				}
			}
			String absoluteFile = snapshotPath.getAbsoluteFile() + File.separator + "Snapshot.png";
			// Taken before TK_stopShow further down, while the channel is still showing.
			boolean bResult = camera.TK_setSnapshotByCurrentBitmap(channel, absoluteFile, 0L);
			Log.i("LiveViewNewActivity", "截图, 解码方式：" + NewMultiViewActivity.isCodecUnavailable + ", 是否成功：" + bResult);
			if (videoMonitor != null) {
				videoMonitor.TK_deattachCamera();
			}
			// Teardown order: echo canceller (device type 1 only), IOTC listener, talk, listen,
			// then the show.
			camera.inLive = false;
			if (deviceInfo.devType == 1) {
				camera.TK_stopAcousticEchoCanceler();
			}
			camera.TK_unregisterIOTCListener(iotcListener);
			camera.TK_stopSoundToDevice(channel);
			camera.TK_stopSoundToPhone(channel);
			camera.TK_stopShow(channel);
		}
		if (speechActive) {
			hideSpeechLayout();
		}
		if (recordingFlag) {
			stopRecording();
		}
		// Audio flags and isPushLaunch are cleared so the next onResume restarts neither listening
		// nor talking unless something sets them again.
		autoStartFlag = false;
		talkFlag = false;
		recordingFlag = false;
		talkingFlag = false;
		NewMultiViewActivity.isPushLaunch = false;
		if (frameMode != FrameMode.PORTRAIT) {
			runOnUiThread(new SetPortraitRunnable(this));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionRequestCode == requestCode) {
			// Cleared whatever was granted, so later pauses tear the stream down normally.
			permissionPending = false;
		}
	}

	/**
	 * Reverses onPause. It marks the camera live, resets the live UI, corrects a stale status,
	 * re-registers iotcListener, then either starts the show for a push launch or shows the
	 * overlay. It restores audio from autoStartFlag and talkFlag and attaches the monitor last.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		camera.inLive = true;
		deinitLiveUi();
		boolean isConnected = camera.TK_isChannelConnected(channel);
		LogUtils.I("LiveViewNewActivity", "onResume isConnected = " + isConnected + ", mConnStatus = " + connStatus);
		// If the channel is down but the saved status still reads connected, the text is switched
		// to the disconnect string with the connecting drawable, so updateConnStatusUi below takes
		// its refresh-icon branch.
		if (!isConnected && getText(R.string.connstus_connected).toString().equals(connStatus)) {
			connStatus = getText(R.string.connstus_disconnect).toString();
			if (connectionStatusButton != null) {
				connectionStatusButton.setText(connStatus);
				connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}
		if (connStatus != null && !connStatus.equals("")) {
			updateConnStatusUi(connStatus);
		}
		resumedFlag = true;
		if (camera != null) {
			camera.TK_registerIOTCListener(iotcListener);
			AppLog.debug("LiveViewNewActivity",
					"LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
			if (NewMultiViewActivity.isPushLaunch) {
				// Event type "2000" on device type 1 turns on both listening and talking before
				// the audio steps below.
				if (eventType.equalsIgnoreCase("2000") && deviceInfo.devType == 1) {
					autoStartFlag = true;
					talkFlag = true;
				}
				cancelWatchTimeout();
				uiHandler.postDelayed(watchTimeoutRunnable, TIMEOUT_MILLISECONDS);
				onlineLayout.setVisibility(View.GONE);
				// bundleLoaded is true only on the first resume after loadIntentArgs, because
				// onPause clears it. Together with the static isFirstShow, only that first show
				// passes false as its second argument, and once only; every later show passes
				// true.
				if (bundleLoaded && NewMultiViewActivity.isFirstShow) {
					camera.TK_startShow(channel, false, NewMultiViewActivity.isCodecUnavailable, false);
					NewMultiViewActivity.isFirstShow = false;
				} else {
					AppLog.debug("LiveViewNewActivity", "LiveView 0x1ff, onResume----->startShow()");
					camera.TK_startShow(channel, true, NewMultiViewActivity.isCodecUnavailable, false);
				}
			} else {
				onlineLayout.setVisibility(View.VISIBLE);
			}
			// Both orientation branches start listening the same way; with autoStartFlag off the
			// sound button is only reset to its idle drawable.
			if (autoStartFlag && frameMode == FrameMode.PORTRAIT) {
				startAudioToPhone(camera, channel, autoStartFlag);
			} else if (autoStartFlag && frameMode != FrameMode.PORTRAIT) {
				startAudioToPhone(camera, channel, autoStartFlag);
			} else {
				soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
			}
			// Talk starts in either orientation, but only portrait switches talkButton to the
			// talking drawable.
			if (talkFlag && frameMode == FrameMode.PORTRAIT) {
				talkingFlag = true;
				camera.TK_startSoundToDevice(channel);
				talkButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
			} else if (talkFlag && frameMode != FrameMode.PORTRAIT) {
				talkingFlag = true;
				camera.TK_startSoundToDevice(channel);
			} else {
				talkButton.setBackgroundResource(R.drawable.btn_call_on_switch);
			}
		}
		videoMonitor.TK_attachCamera(camera, channel);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Direction codes sent to handlePtzTouch: up 1, down 2, left 3, right 6. Returning true
		// consumes every touch so the button gets the UP or CANCEL event, both of which release.
		switch (view.getId()) {
			case R.id.iv_lv_ptz_down:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ptzDownButton.setBackgroundResource(R.drawable.btn_lv_ptz_down_h);
					handlePtzTouch(2, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ptzDownButton.setBackgroundResource(R.drawable.btn_lv_ptz_down_n);
					handlePtzTouch(2, 1);
				}
				break;
			case R.id.iv_lv_ptz_left:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ptzLeftButton.setBackgroundResource(R.drawable.btn_lv_ptz_left_h);
					handlePtzTouch(3, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ptzLeftButton.setBackgroundResource(R.drawable.btn_lv_ptz_left_n);
					handlePtzTouch(3, 1);
				}
				break;
			case R.id.iv_lv_ptz_right:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ptzRightButton.setBackgroundResource(R.drawable.btn_lv_ptz_right_h);
					handlePtzTouch(6, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ptzRightButton.setBackgroundResource(R.drawable.btn_lv_ptz_right_n);
					handlePtzTouch(6, 1);
				}
				break;
			case R.id.iv_lv_ptz_up:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ptzUpButton.setBackgroundResource(R.drawable.btn_lv_ptz_up_h);
					handlePtzTouch(1, 0);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ptzUpButton.setBackgroundResource(R.drawable.btn_lv_ptz_up_n);
					handlePtzTouch(1, 1);
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The work is posted to the UI thread, so callers on other threads can use it. It acts only
	 * after stopLive has set liveStopped and while the spinner is still visible.
	 */
	final void removeProgress() {
		AppLog.debug("LiveViewNewActivity", "==== reMoveprogress ====");
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE && liveStopped) {
			runOnUiThread(new LiveViewRemoveProgressRunnable(this));
		}
	}

	/**
	 * Needs a known frame size. A screen at least as tall as it is wide gives PORTRAIT and leaves
	 * the params alone. In landscape the monitor is sized to the screen and the mode depends on
	 * its current width: after setupLandscapeLayout that width is MATCH_PARENT (-1), so on a
	 * 2340x1080 screen -1 > 2340 fails, ROW_MAJOR is chosen and the params become 2340x1080.
	 * COL_MAJOR needs an explicit width above the screen width.
	 */
	final void rescaleMonitor() {
		if (videoHeight != 0 && videoWidth != 0) {
			Display display = getWindowManager().getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			int screenWidth = outSize.x;
			int screenHeight = outSize.y;
			if (videoMonitor != null && monitorContainer != null) {
				AppLog.debug("LiveViewNewActivity", "==== reScaleMonitor run ==== screenHeight = " + screenHeight + " screenWidth = " + screenWidth);
				if (screenHeight >= screenWidth) {
					frameMode = FrameMode.PORTRAIT;
				} else if (videoMonitor.getLayoutParams().width > screenWidth) {
					frameMode = FrameMode.LANDSCAPE_COL_MAJOR;
					videoMonitor.getLayoutParams().width = screenWidth;
					videoMonitor.getLayoutParams().height = screenHeight;
				} else {
					frameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
					videoMonitor.getLayoutParams().width = screenWidth;
					videoMonitor.getLayoutParams().height = screenHeight;
				}
				miniVideoHeight = videoMonitor.getLayoutParams().height;
				miniVideoWidth = videoMonitor.getLayoutParams().width;
				AppLog.debug("LiveViewNewActivity",
						"==== mMiniVideoHeight ==== " + miniVideoHeight + " ==== mMiniVideoWidth ==== " + miniVideoWidth + " mFrameMode = " + frameMode);
				runOnUiThread(new LiveViewRescaleRunnable(this));
			}
		}
	}

	/**
	 * cancel(true) also interrupts the reattach if it is already running.
	 */
	private void cancelReattachTask() {
		if (reattachFuture != null) {
			reattachFuture.cancel(true);
			reattachFuture = null;
		}
	}

	/**
	 * Redraws the PTZ controls from ptzPanelShown without changing it. Landscape uses the small
	 * PTZ button and four arrow buttons; portrait uses the round menu, which replaces the sound
	 * and speak layouts while open.
	 */
	private void updatePtzLayout() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ptzButton.setVisibility(View.GONE);
			landPtzButton.setVisibility(View.VISIBLE);
			if (ptzPanelShown) {
				landPtzButton.setBackgroundResource(R.drawable.btn_lv_ptz_h);
				ptzLeftButton.setVisibility(View.VISIBLE);
				ptzRightButton.setVisibility(View.VISIBLE);
				ptzUpButton.setVisibility(View.VISIBLE);
				ptzDownButton.setVisibility(View.VISIBLE);
			} else {
				landPtzButton.setBackgroundResource(R.drawable.btn_lv_ptz_n);
				ptzLeftButton.setVisibility(View.GONE);
				ptzRightButton.setVisibility(View.GONE);
				ptzUpButton.setVisibility(View.GONE);
				ptzDownButton.setVisibility(View.GONE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			ptzButton.setVisibility(View.VISIBLE);
			landPtzButton.setVisibility(View.GONE);
			ptzLeftButton.setVisibility(View.GONE);
			ptzRightButton.setVisibility(View.GONE);
			ptzUpButton.setVisibility(View.GONE);
			ptzDownButton.setVisibility(View.GONE);
			if (ptzPanelShown) {
				ptzButton.setBackgroundResource(R.drawable.btn_ptz_h);
				roundMenuView.setVisibility(View.VISIBLE);
				soundLayout.setVisibility(View.GONE);
				speakLayout.setVisibility(View.GONE);
			} else {
				ptzButton.setBackgroundResource(R.drawable.btn_ptz_n);
				roundMenuView.setVisibility(View.GONE);
				soundLayout.setVisibility(View.VISIBLE);
				speakLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Landscape: the monitor container fills the parent, and the title bar becomes a 36 dp strip
	 * brought in front of the video. The quality buttons turn into a vertical column on the right
	 * edge, and the up arrow sits 36 dp down so it clears the title bar. rescaleMonitor runs after
	 * the monitor params are set, so it sees MATCH_PARENT; view state and PTZ layout are reapplied
	 * after it.
	 */
	private void setupLandscapeLayout() {
		Log.d("LiveViewNewActivity", "---setupViewInLandscapeLayout---");
		landscapeFlag = true;
		ConstraintLayout.LayoutParams videoLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		monitorContainer.setLayoutParams(videoLayoutParams);
		landscapeLayoutSet = true;
		//全屏状态
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		videoMonitor.setLayoutParams(imageLayoutParams);
		RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 36.0F));
		middleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nullLayout.setLayoutParams(middleLayoutParams);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoQualityLayout.setOrientation(LinearLayout.VERTICAL);
		videoQualityLayout.setLayoutParams(rightLayoutParams);
		ConstraintLayout.LayoutParams layutTitleLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 36.0F));
		titleBarLayout.setLayoutParams(layutTitleLayoutParams);
		titleBarLayout.bringToFront();
		RelativeLayout.LayoutParams ptzUpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ptzUpParams.setMargins(0, dpToPx(this, 36.0F), 0, 0);
		ptzUpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ptzUpParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int p = dpToPx(this, 10.0F);
		ptzDownButton.setPadding(p, p, p, p);
		ptzUpButton.setLayoutParams(ptzUpParams);
		rescaleMonitor();
		//设置翻转后正确的状态
		updateViewState();
		updatePtzLayout();
		toolbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LiveViewLandscapeLayoutListener(this));
	}

	/**
	 * Portrait uses ConstraintLayout percentages: the container takes 40% of the height below the
	 * camera info bar, the speaker area 40% below the container, and the title bar 10%. The
	 * monitor keeps 35 dp above and below (105 px at density 3.0), leaving room for the 36 dp bars
	 * aligned to the container's bottom.
	 */
	private void setupPortraitLayout() {
		Log.d("LiveViewNewActivity", "---setupViewInPortraitLayout---");
		landscapeFlag = false;
		Display display = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int screenWidth = outSize.x;
		int monitorHeight = (outSize.y - cameraInfoContainer.getHeight() - titleBarLayout.getHeight()) / 2;
		ConstraintLayout.LayoutParams videoLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		videoLayoutParams.topToBottom = R.id.layoutCameraInfo;
		videoLayoutParams.matchConstraintPercentHeight = 0.4F;
		monitorContainer.setLayoutParams(videoLayoutParams);
		monitorContainer.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageLayoutParams.setMargins(0, dpToPx(this, 35.0F), 0, dpToPx(this, 35.0F));
		videoMonitor.setLayoutParams(imageLayoutParams);
		RelativeLayout.LayoutParams middleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 36.0F));
		middleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nullLayout.setLayoutParams(middleLayoutParams);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(this, 36.0F));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		videoQualityLayout.setOrientation(LinearLayout.HORIZONTAL);
		videoQualityLayout.setLayoutParams(bottomLayoutParams);
		ConstraintLayout.LayoutParams controlLayutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		controlLayutParams.topToBottom = R.id.relayoutContainler;
		controlLayutParams.matchConstraintPercentHeight = 0.4F;
		speakerLayout.setLayoutParams(controlLayutParams);
		ConstraintLayout.LayoutParams layutTitleLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		layutTitleLayoutParams.matchConstraintPercentHeight = 0.1F;
		titleBarLayout.setLayoutParams(layutTitleLayoutParams);
		rescaleMonitor();
		updateViewState();
		updatePtzLayout();
	}

	/**
	 * Speech mode disables the portrait controls while the recognizer runs. speechActive becomes
	 * true only when a recognizer exists, and hideSpeechLayout undoes all of this.
	 */
	final void showSpeechLayout() {
		if (speechLayout != null) {
			speechLayout.setVisibility(View.VISIBLE);
		}
		if (speechRecognizer != null) {
			speechActive = true;
			speechRecognizer.start();
		}
		recordButton.setEnabled(false);
		soundButton.setEnabled(false);
		talkButton.setEnabled(false);
		snapshotButton.setEnabled(false);
		qvgaButton.setEnabled(false);
		eventListButton.setEnabled(false);
		settingsButton.setEnabled(false);
		verticalButton.setEnabled(false);
		horizontalButton.setEnabled(false);
	}

	/**
	 * Stops recognition and re-enables each control after a null check. The vertical and
	 * horizontal buttons, in both orientations, follow speechEnabled instead of being switched on.
	 */
	final void hideSpeechLayout() {
		if (speechLayout != null) {
			speechLayout.setVisibility(View.GONE);
		}
		Log.i("SpeechRecognition", "isSpeech = " + speechActive + ", mSpeechRecognitionIat = " + speechRecognizer);
		if (speechRecognizer != null) {
			speechActive = false;
			speechRecognizer.stop();
		}
		if (null != recordButton) {
			recordButton.setEnabled(true);
		}
		if (null != soundButton) {
			soundButton.setEnabled(true);
		}
		if (null != talkButton) {
			talkButton.setEnabled(true);
		}
		if (null != snapshotButton) {
			snapshotButton.setEnabled(true);
		}
		if (null != qvgaButton) {
			qvgaButton.setEnabled(true);
		}
		if (null != eventListButton) {
			eventListButton.setEnabled(true);
		}
		if (null != settingsButton) {
			settingsButton.setEnabled(true);
		}
		if (null != verticalButton) {
			if (speechEnabled) {
				verticalButton.setEnabled(true);
				landVerticalButton.setEnabled(true);
			} else {
				verticalButton.setEnabled(false);
				landVerticalButton.setEnabled(false);
			}
		}
		if (null != horizontalButton) {
			if (speechEnabled) {
				horizontalButton.setEnabled(true);
				landHorizontalButton.setEnabled(true);
			} else {
				horizontalButton.setEnabled(false);
				landHorizontalButton.setEnabled(false);
			}
		}
		Log.i("LiveViewNewActivity", "设置Enable-2：" + speechEnabled);
	}

	/**
	 * Sends the phone's local wall-clock time. For example, in a zone at UTC+8 without DST, the
	 * offset passed is 28800 seconds.
	 */
	private void syncCameraTime() {
		Calendar calendar = Calendar.getInstance();
		// MONTH is zero-based. The offset is the zone offset in seconds, including DST.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
		Log.i("LiveViewNewActivity",
				"时间同步，年：" + year + "，月：" + month + "，日：" + day + "，时：" + hour + "，分：" + minute + "，秒：" + second
				+ "，Offset：" + offset);
		camera.setDeviceTime(year, month, day, hour, minute, second, 1, offset);
	}

	/**
	 * Reapplies state after a layout change or rotation: it shows the controls for the current
	 * orientation and restores the recording indicator, talk and listen state, the status drawable
	 * and the quality highlight.
	 */
	private void updateViewState() {
		removeProgress();
		if (landscapeFlag) {
			connectionStatusButton.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
			fullScreenButton.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			if (recordingFlag) {
				recordingLayout.setVisibility(View.VISIBLE);
				landRecordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
				landSnapshotButton.setEnabled(false);
				landQvgaButton.setEnabled(false);
			}
		} else {
			connectionStatusButton.setVisibility(View.VISIBLE);
			settingsButton.setVisibility(View.VISIBLE);
			fullScreenButton.setVisibility(View.VISIBLE);
			toolbarLayout.setVisibility(View.GONE);
			titleBarLayout.setVisibility(View.VISIBLE);
			if (recordingFlag) {
				recordingLayout.setVisibility(View.VISIBLE);
				recordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
				snapshotButton.setEnabled(false);
				qvgaButton.setEnabled(false);
			}
		}
		// Talk is started here when talkFlag is set but talkingFlag is not. Otherwise the record
		// progress bar is hidden and both talk buttons show their idle drawables.
		if (talkFlag && !talkingFlag) {
			if (camera != null) {
				camera.TK_startSoundToDevice(channel);
				talkButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
				speakerSwitchButton.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}
		} else {
			recordProgressBar.setVisibility(View.GONE);
			talkButton.setBackgroundResource(R.drawable.btn_call_on_switch);
			speakerSwitchButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}
		// Until stopLive sets liveStopped, all portrait controls stay disabled and the PTZ and
		// full-screen buttons are hidden.
		if (!liveStopped) {
			recordButton.setEnabled(false);
			soundButton.setEnabled(false);
			talkButton.setEnabled(false);
			snapshotButton.setEnabled(false);
			qvgaButton.setEnabled(false);
			eventListButton.setEnabled(false);
			settingsButton.setEnabled(false);
			verticalButton.setEnabled(false);
			horizontalButton.setEnabled(false);
			ptzButton.setVisibility(View.GONE);
			fullScreenButton.setVisibility(View.GONE);
		}
		if (connectionStatusButton != null) {
			// The drawable is chosen by comparing connStatus with the localized status strings;
			// any other text, empty included, gets the connecting drawable.
			if (getText(R.string.connstus_connecting).toString().equals(connStatus)) {
				connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
			} else if (getText(R.string.connstus_connected).toString().equals(connStatus)) {
				connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_online);
			} else if (getText(R.string.connstus_wrong_password).toString().equals(connStatus)) {
				connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			} else {
				connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}
		connectionStatusButton.setText(connStatus);
		// Listening is started again on every call while autoStartFlag is set.
		if (autoStartFlag) {
			if (camera != null) {
				startAudioToPhone(camera, channel, autoStartFlag);
			}
		}
		if (qualityLevel != -1) {
			updateResolutionButtons(qualityLevel);
		}
	}

	final void showVideoQualityLayout() {
		videoQualityLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount is a different state and gives false.
	 */
	static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void setupPtzMenu() {
		roundMenuView.setOnMenuClickListener(new LiveViewPtzMenuClickListener(this));
		roundMenuView.setOnMenuLongClickListener(new LiveViewPtzMenuLongClickListener(this));
	}

	/**
	 * Applies the opposite of the current state and then flips ptzPanelShown, so the views and the
	 * flag stay in step. Unlike updatePtzLayout, it does not change which PTZ button is visible.
	 */
	final void togglePtzPanel() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ptzPanelShown) {
				landPtzButton.setBackgroundResource(R.drawable.btn_lv_ptz_n);
				ptzLeftButton.setVisibility(View.GONE);
				ptzRightButton.setVisibility(View.GONE);
				ptzUpButton.setVisibility(View.GONE);
				ptzDownButton.setVisibility(View.GONE);
			} else {
				landPtzButton.setBackgroundResource(R.drawable.btn_lv_ptz_h);
				ptzLeftButton.setVisibility(View.VISIBLE);
				ptzRightButton.setVisibility(View.VISIBLE);
				ptzUpButton.setVisibility(View.VISIBLE);
				ptzDownButton.setVisibility(View.VISIBLE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (ptzPanelShown) {
				ptzButton.setBackgroundResource(R.drawable.btn_ptz_n);
				roundMenuView.setVisibility(View.GONE);
				soundLayout.setVisibility(View.VISIBLE);
				speakLayout.setVisibility(View.VISIBLE);
			} else {
				ptzButton.setBackgroundResource(R.drawable.btn_ptz_h);
				roundMenuView.setVisibility(View.VISIBLE);
				soundLayout.setVisibility(View.GONE);
				speakLayout.setVisibility(View.GONE);
			}
		}
		ptzPanelShown = !ptzPanelShown;
	}

	final void cancelStopTask() {
		if (recordStopFuture != null) {
			AppLog.debug("LiveViewNewActivity", "==== reMoveDelayRun ====");
			recordStopFuture.cancel(true);
			recordStopFuture = null;
		}
	}

	/**
	 * Handler-based: removeCallbacks drops every pending post of watchTimeoutRunnable on
	 * uiHandler, not only the latest.
	 */
	final void cancelWatchTimeout() {
		if (watchTimeoutRunnable != null) {
			uiHandler.removeCallbacks(watchTimeoutRunnable);
			Log.i("LiveViewNewActivity", "--取消观看超时--");
		}
	}

	final void cancelDialogTask() {
		if (dialogFuture != null) {
			AppLog.debug("LiveViewNewActivity", "==== reMoveDelayRunDlg ====");
			dialogFuture.cancel(true);
			dialogFuture = null;
		}
	}

	/**
	 * Also handler-based, so every pending post of iframeRunnable on uiHandler is removed.
	 */
	private void cancelIframeTask() {
		if (iframeRunnable != null) {
			AppLog.debug("LiveViewNewActivity", "==== reMoveDelayRunIframe ====");
			uiHandler.removeCallbacks(iframeRunnable);
		}
	}

	final void cancelQvgaTask() {
		if (qvgaFuture != null) {
			AppLog.debug("LiveViewNewActivity", "==== reMoveDelayRunQVGA ====");
			qvgaFuture.cancel(true);
			qvgaFuture = null;
		}
	}

	final void cancelPendingTask() {
		if (pendingRunnable != null) {
			uiHandler.removeCallbacks(pendingRunnable);
		}
	}

	final void cancelStartListenTask() {
		if (startListenFuture != null) {
			AppLog.debug("LiveViewNewActivity", "==== delayRunStartListen ====");
			startListenFuture.cancel(true);
			startListenFuture = null;
		}
	}

	/**
	 * setContentView reinflates the layout, so each call finds every view again; loadIntentArgs
	 * calls this on each load. The ActionBar is hidden and the title bar in the layout is used
	 * instead. camera and deviceInfo must already be set.
	 */
	private void initViews() {
		AppLog.debug("LiveViewNewActivity", "==== setupViewInPortraitLayout run ==== type = " + NewMultiViewActivity.isCodecUnavailable);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		actionBar.hide();
		setContentView(R.layout.live_view_acty);
		monitorContainer = (RelativeLayout) findViewById(R.id.relayoutContainler);
		cameraInfoContainer = (RelativeLayout) findViewById(R.id.layoutCameraInfo);
		titleBarLayout = (RelativeLayout) findViewById(R.id.layoutTitleBar);
		toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
		speakerLayout = (RelativeLayout) findViewById(R.id.speakerLayout);
		soundLayout = (RelativeLayout) findViewById(R.id.layout_sound);
		speakLayout = (RelativeLayout) findViewById(R.id.layout_speak);
		roundMenuView = (DLRoundMenuView) findViewById(R.id.dl_rmv);
		ptzButton = (ImageButton) findViewById(R.id.btn_ptz);
		landPtzButton = (ImageButton) findViewById(R.id.btn_lv_ptz);
		ptzButton.setOnClickListener(clickListener);
		landPtzButton.setOnClickListener(clickListener);
		ptzRightButton = (ImageButton) findViewById(R.id.iv_lv_ptz_right);
		ptzLeftButton = (ImageButton) findViewById(R.id.iv_lv_ptz_left);
		ptzUpButton = (ImageButton) findViewById(R.id.iv_lv_ptz_up);
		ptzDownButton = (ImageButton) findViewById(R.id.iv_lv_ptz_down);
		ptzRightButton.setOnTouchListener(this);
		ptzLeftButton.setOnTouchListener(this);
		ptzUpButton.setOnTouchListener(this);
		ptzDownButton.setOnTouchListener(this);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText(deviceInfo.nickName);
		titleText.setOnClickListener(clickListener);
		settingsButton = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		settingsButton.setBackgroundResource(R.drawable.btn_seting_switch);
		settingsButton.setVisibility(View.VISIBLE);
		settingsButton.setOnClickListener(clickListener);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		onlineLayout = (RelativeLayout) findViewById(R.id.rl_online);
		firstFrameImage = (ImageView) findViewById(R.id.item_first_image);
		backgroundImage = (ImageView) findViewById(R.id.item_bg_image);
		playImage = (ImageView) findViewById(R.id.play_img);
		// Push launches hide the overlay because onResume starts the show directly for them.
		if (NewMultiViewActivity.isPushLaunch) {
			onlineLayout.setVisibility(View.GONE);
		} else {
			onlineLayout.setVisibility(View.VISIBLE);
		}
		progressBar = (ProgressBar) findViewById(R.id.s_progressBar);
		recordProgressBar = (ProgressBar) findViewById(R.id.recodingprogressBar);
		soundSwitchButton = (ImageButton) findViewById(R.id.btn_sound);
		soundButton = (ImageButton) findViewById(R.id.btnSound);
		speakerSwitchButton = (ImageButton) findViewById(R.id.btn_speaker);
		talkButton = (ImageButton) findViewById(R.id.btnSpeaker);
		landRecordButton = (ImageButton) findViewById(R.id.button_recording);
		recordButton = (ImageButton) findViewById(R.id.buttonRecording);
		landSnapshotButton = (ImageButton) findViewById(R.id.button_snapshot);
		snapshotButton = (ImageButton) findViewById(R.id.buttonSnapshot);
		landQvgaButton = (ImageButton) findViewById(R.id.button_QVGA);
		qvgaButton = (ImageButton) findViewById(R.id.buttonQVGA);
		fullScreenButton = (ImageButton) findViewById(R.id.btnFullScreen);
		eventListButton = (ImageButton) findViewById(R.id.btn_eventlist);
		landVerticalButton = (ImageButton) findViewById(R.id.button_vertical);
		verticalButton = (ImageButton) findViewById(R.id.buttonVertical);
		landHorizontalButton = (ImageButton) findViewById(R.id.button_horizontal);
		horizontalButton = (ImageButton) findViewById(R.id.buttonHorizontal);
		nullLayout = (LinearLayout) findViewById(R.id.null_layout);
		videoQualityLayout = (LinearLayout) findViewById(R.id.videoQualityLayout);
		recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
		maxButton = (Button) findViewById(R.id.btnMAX);
		midButton = (Button) findViewById(R.id.btnMID);
		minButton = (Button) findViewById(R.id.btnMIN);
		recordingTipText = (TextView) findViewById(R.id.recording_tip);
		recordingText = (TextView) findViewById(R.id.tvRecording);
		connectionStatusButton = (Button) findViewById(R.id.btn_ConnectionStatus);
		connectionStatusButton.bringToFront();
		resolutionText = (TextView) findViewById(R.id.txtResolution);
		secondResolutionText = (TextView) findViewById(R.id.txtResolution1);
		cameraInfoLayout = (LinearLayout) findViewById(R.id.pnlCameraInfo);
		cameraInfoLayout.setVisibility(View.GONE);
		fpsText = (TextView) findViewById(R.id.txtShowFPS);
		bpsText = (TextView) findViewById(R.id.txtShowBPS);
		onlineNumberText = (TextView) findViewById(R.id.txtShowOnlineNumber);
		sidText = (TextView) findViewById(R.id.txtShowSID);
		cmdText = (TextView) findViewById(R.id.txtShowCMD);
		frameRatioText = (TextView) findViewById(R.id.txtShowFrameRatio);
		frameCountSlashText = (TextView) findViewById(R.id.txtFrameCountSlash);
		connectionModeText = (TextView) findViewById(R.id.txtConnectionMode);
		codecText = (TextView) findViewById(R.id.txtCodec);
		resolutionText = (TextView) findViewById(R.id.txtResolution);
		frameRateText = (TextView) findViewById(R.id.txtFrameRate);
		bitRateText = (TextView) findViewById(R.id.txtBitRate);
		onlineNumberInfoText = (TextView) findViewById(R.id.txtOnlineNumber);
		sidInfoText = (TextView) findViewById(R.id.txtSID);
		cmdInfoText = (TextView) findViewById(R.id.txtCMD);
		frameCountText = (TextView) findViewById(R.id.txtFrameCount);
		incompleteFrameCountText = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		connectionModeText.setText("");
		speechLayout = (LinearLayout) findViewById(R.id.layout_speech);
		speechCancelIcon = (ImageView) findViewById(R.id.speech_cancel);
		speechCancelIcon.setOnClickListener(new LiveViewSpeechCancelListener(this));
		voiceLineView = (VoiceLineView) findViewById(R.id.icon_speech);
		speechTextView = (TextView) findViewById(R.id.text_speech);
		soundSwitchButton.setOnClickListener(clickListener);
		soundButton.setOnClickListener(clickListener);
		speakerSwitchButton.setOnClickListener(clickListener);
		talkButton.setOnClickListener(clickListener);
		landRecordButton.setOnClickListener(clickListener);
		recordButton.setOnClickListener(clickListener);
		landSnapshotButton.setOnClickListener(clickListener);
		snapshotButton.setOnClickListener(clickListener);
		landQvgaButton.setOnClickListener(clickListener);
		qvgaButton.setOnClickListener(clickListener);
		fullScreenButton.setOnClickListener(clickListener);
		eventListButton.setOnClickListener(clickListener);
		landVerticalButton.setOnClickListener(clickListener);
		verticalButton.setOnClickListener(clickListener);
		landHorizontalButton.setOnClickListener(clickListener);
		horizontalButton.setOnClickListener(clickListener);
		maxButton.setOnClickListener(clickListener);
		midButton.setOnClickListener(clickListener);
		minButton.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		onlineLayout.setOnClickListener(clickListener);
		talkButton.setOnLongClickListener(longClickListener);
		retryCounter = 0;
		// The monitor is attached before setupPortraitLayout, which calls rescaleMonitor and
		// updateViewState, so every view above must already be found.
		videoMonitor = (VideoMonitor) findViewById(R.id.mVideoMonitor);
		videoMonitor.TK_setMonitorListener(monitorListener);
		videoMonitor.TK_attachCamera(camera, channel);
		setupPortraitLayout();
		setupPtzMenu();
	}

	/**
	 * The recordingFlag guard makes repeat calls do nothing. Both orientations' buttons are
	 * restored, because recording may have started in either one.
	 */
	final void stopRecording() {
		if (recordingFlag) {
			recordButton.setBackgroundResource(R.drawable.btn_recording_switch_start);
			snapshotButton.setEnabled(true);
			qvgaButton.setEnabled(true);
			verticalButton.setEnabled(true);
			horizontalButton.setEnabled(true);
			landRecordButton.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
			landSnapshotButton.setEnabled(true);
			landQvgaButton.setEnabled(true);
			landVerticalButton.setEnabled(true);
			landHorizontalButton.setEnabled(true);
			recordProgressBar.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.GONE);
			// The actual recording stop runs on TaskScheduler, off the UI thread.
			TaskScheduler.schedule(new LiveViewStopRecordingTask(this), 0);
			if (recordTimer != null) {
				recordTimer.stopTimer();
			}
			recordingFlag = false;
			recordingTipText.setText(getText(R.string.live_record_end));
			recordingTipText.setVisibility(View.VISIBLE);
			// The end tip is shown and recordStopRunnable is scheduled for 2 s later, replacing
			// any earlier pending run.
			cancelStopTask();
			recordStopFuture = TaskScheduler.schedule(recordStopRunnable, 2000L);
		}
	}

	/**
	 * Clears qvgaFlag, returns both QVGA buttons to their idle drawables, and hides the record
	 * tip, the progress bar and the quality bar.
	 */
	final void resetQvgaUi() {
		recordProgressBar.setVisibility(View.GONE);
		recordingTipText.setVisibility(View.GONE);
		qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
		landQvgaButton.setBackgroundResource(R.drawable.btn_land_qvga_switch);
		qvgaFlag = false;
		videoQualityLayout.setVisibility(View.GONE);
	}

	/**
	 * Free space on external storage in MiB. For example, 262144 free blocks of 4096 bytes is
	 * 1073741824 bytes, and dividing twice by 1024 gives 1024. Below API 18 it returns -1, since
	 * getBlockSizeLong and getAvailableBlocksLong arrived in API 18.
	 */
	final long getAvailableStorageMb() {
		long sdCapacity;
		if (Build.VERSION.SDK_INT >= 18) {
			File dataDirectory = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(dataDirectory.getPath());
			long blockSize = statFs.getBlockSizeLong();
			sdCapacity = statFs.getAvailableBlocksLong() * blockSize / 1024L / 1024L;
		} else {
			sdCapacity = -1L;
		}
		return sdCapacity;
	}

	/**
	 * Local time formatted as yyyyMMdd_HHmmss.png. MONTH is zero-based, hence +1, and
	 * HOUR_OF_DAY is the 24-hour hour. For 2 March at 09:05:07 in a given year, the result is
	 * <year>0302_090507.png.
	 */
	static String buildPhotoFileName() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		if (month < 10) {
			sb.append('0');
		}
		sb.append(month);
		if (day < 10) {
			sb.append('0');
		}
		sb.append(day);
		sb.append('_');
		if (hour < 10) {
			sb.append('0');
		}
		sb.append(hour);
		if (minute < 10) {
			sb.append('0');
		}
		sb.append(minute);
		if (second < 10) {
			sb.append('0');
		}
		return sb.append(second).append(".png").toString();
	}

	/**
	 * Uses the same yyyyMMdd_HHmmss pattern as buildPhotoFileName, with .mp4, and also stores the
	 * name in recordFileName. Two calls within the same second give the same name.
	 */
	static String buildVideoFileName() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		if (month < 10) {
			sb.append('0');
		}
		sb.append(month);
		if (day < 10) {
			sb.append('0');
		}
		sb.append(day);
		sb.append('_');
		if (hour < 10) {
			sb.append('0');
		}
		sb.append(hour);
		if (minute < 10) {
			sb.append('0');
		}
		sb.append(minute);
		if (second < 10) {
			sb.append('0');
		}
		sb.append(second);
		sb.append(".mp4");
		recordFileName = sb.toString();
		return sb.toString();
	}

	/**
	 * Acts only when deviceInfo.audioFormat differs from the codec id the camera reports; a
	 * negative reported id is not applied, and deviceInfo.audioFormat is left unchanged.
	 */
	final void initAudioFormat() {
		if (deviceInfo.audioFormat != camera.TK_getAudioInputCodecId(channel)) {
			LogUtils.I("LiveViewNewActivity", "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + camera.TK_getAudioInputCodecId(channel) + " AudioFormat = " + deviceInfo.audioFormat);
			int audioId = camera.TK_getAudioInputCodecId(channel);
			if (audioId >= 0) {
				camera.TK_setAudioInputCodecId(channel, audioId);
			}
		}
	}

	/**
	 * Collects the missing permissions. If any is missing, the whole array is requested under code
	 * 100 and permissionPending is set, which makes onPause skip teardown until the result
	 * arrives.
	 */
	private void initPermission() {
		missingPermissions.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permissions[i]);
			}
		}
		if (missingPermissions.size() > 0) {
			permissionPending = true;
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
			Log.i("LiveViewNewActivity", "[initPermission]-正在申请权限，个数：" + missingPermissions.size());
		} else {
			permissionPending = false;
			Log.i("LiveViewNewActivity", "[initPermission]-有权限");
		}
	}

	/**
	 * The reset is posted to the UI thread, so this can be called from any thread.
	 */
	public void deinitLiveUi() {
		AppLog.debug("LiveViewNewActivity", "==== deinitLiveUI ====");
		runOnUiThread(new LiveViewDeinitUiRunnable(this));
	}

	/**
	 * Guarded by liveStopped, so repeat calls do nothing while it stays true. retryCounter is
	 * reset only when isCodecUnavailable is false, and the control enabling is posted to the UI
	 * thread.
	 */
	public void stopLive() {
		if (!liveStopped) {
			liveStopped = true;
			if (!NewMultiViewActivity.isCodecUnavailable) {
				retryCounter = 0;
			}
			NewMultiViewActivity.isPushLaunch = false;
			cancelIframeTask();
			removeProgress();
			runOnUiThread(new LiveViewEnableUpdater(this));
			// Stream flag 0 followed by a channel refresh. deviceInfo.channel is used here
			// rather than channel.
			camera.setStreamFlag(0);
			camera.refreshChannel(deviceInfo.channel);
		}
	}

	/**
	 * Maps 0, 1 and 2 to the p2p, relay and lan strings; any other mode, negative included, gives
	 * the none string.
	 */
	final String getConnModeText(int connMode) {
		if (connMode == 0) {
			return getText(R.string.connmode_p2p).toString();
		} else if (connMode == 1) {
			return getText(R.string.connmode_relay).toString();
		} else if (connMode == 2) {
			return getText(R.string.connmode_lan).toString();
		} else {
			return getText(R.string.connmode_none).toString();
		}
	}

	/**
	 * lastAudioMode is 1 when autoStartFlag is set, otherwise 2 when talkFlag is set, otherwise 0,
	 * so autoStartFlag wins when both are set. Result code 2 leaves the activity open; the back
	 * key passes 0.
	 */
	final void quitLive(int resultCode) {
		AppLog.debug("LiveViewNewActivity", "==== onKeyDown KEYCODE_BACK myCamera = " + camera);
		removeProgress();
		if (camera != null) {
			camera.inLive = false;
			if (autoStartFlag) {
				camera.lastAudioMode = 1;
			} else if (talkFlag) {
				camera.lastAudioMode = 2;
			} else {
				camera.lastAudioMode = 0;
			}
			camera.TK_stopRecording(channel);
		}
		if (2 != resultCode) {
			finish();
		}
	}

	public void changeQuality(int quality) {
		// Nothing happens until a frame size is known. The monitor is detached and
		// reattachRunnable is rescheduled for 500 ms; any earlier pending run is cancelled, so
		// rapid calls collapse into one.
		if (videoWidth != 0) {
			if (camera != null) {
				// The quality value is cast to a byte before it is sent.
				camera.setVideoQuality(channel, (byte) quality);
				runOnUiThread(new LiveViewQualityChangeRunnable(this));
			}
			if (videoMonitor != null) {
				videoMonitor.TK_deattachCamera();
			}
			cancelReattachTask();
			reattachFuture = TaskScheduler.schedule(reattachRunnable, 500L);
		}
	}

	/**
	 * Level 1 highlights MAX and level 3 highlights MID; any other level, such as 2 or -1,
	 * highlights MIN.
	 */
	final void updateResolutionButtons(int level) {
		if (level == 1) {
			midButton.setTextColor(getResources().getColor(R.color.white));
			minButton.setTextColor(getResources().getColor(R.color.white));
			maxButton.setTextColor(getResources().getColor(R.color.bg_hightlight));
		} else if (level == 3) {
			midButton.setTextColor(getResources().getColor(R.color.bg_hightlight));
			minButton.setTextColor(getResources().getColor(R.color.white));
			maxButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			midButton.setTextColor(getResources().getColor(R.color.white));
			minButton.setTextColor(getResources().getColor(R.color.bg_hightlight));
			maxButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Callback from QuestionDialog.ConnectRouterListener. Like cancel, it stores the skip-check
	 * flag under devKey; it also clears securityPending and shows a three-field password dialog
	 * that an outside tap cannot dismiss. OK and cancel are handled by listener classes that
	 * receive the fields and the dialog.
	 */
	@Override
	public void showModifySecurityCodeDialog() {
		noPasswordCheck = true;
		SharedPreferenceUtils.putPreference(this, devKey, true);
		securityPending = false;
		AlertDialog mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog))
				.create();
		mAlertDialog.setIcon(android.R.drawable.ic_menu_more);
		View modifySecurityCodeView = mAlertDialog.getLayoutInflater().inflate(R.layout.modify_security_code, null);
		mAlertDialog.setView(modifySecurityCodeView);
		mAlertDialog.setCanceledOnTouchOutside(false);
		EditText edtOldPassword = (EditText) modifySecurityCodeView.findViewById(R.id.edtOldPassword);
		EditText edtNewPassword = (EditText) modifySecurityCodeView.findViewById(R.id.edtNewPassword);
		EditText edtConfirmPassword = (EditText) modifySecurityCodeView.findViewById(R.id.edtConfirmPassword);
		Button btnOK = (Button) modifySecurityCodeView.findViewById(R.id.btnOK);
		Button btnCancel = (Button) modifySecurityCodeView.findViewById(R.id.btnCancel);
		btnOK.setOnClickListener(new LiveViewPasswordOkListener(this, edtOldPassword, edtNewPassword, edtConfirmPassword, mAlertDialog));
		btnCancel.setOnClickListener(new LiveViewPasswordCancelListener(this, mAlertDialog));
		mAlertDialog.show();
	}

	private void loadIntentArgs(Bundle bundle) {
		// Keeps the screen on and forces full screen while live view is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		appContext = this;
		bundleLoaded = true;
		devUid = bundle.getString("dev_uid");
		devUuid = bundle.getString("dev_uuid");
		viewPassword = bundle.getString("view_pwd");
		connStatus = bundle.getString("conn_status");
		channel = bundle.getInt("camera_channel");
		channelIndex = bundle.getInt("camera_channel");
		monitorIndex = bundle.getInt("MonitorIndex");
		eventType = bundle.getString("event_type", "");
		AppLog.debug("LiveViewNewActivity", "eventType = " + eventType);
		devKey = devUid;
		noPasswordCheck = (Boolean) SharedPreferenceUtils.getPreference(this, devKey, false);
		LogUtils.I("LiveViewNewActivity", "检测密码key：" + devKey + ", notCheckPassword = " + noPasswordCheck);
		// The first device whose uid and uuid both match, ignoring case, becomes camera. If none
		// matches, camera keeps its previous value and the camera setup further down is skipped.
		for (CameraDevice device : InitCamActivity.devices) {
			// 摄像头唯一标识
			if (!devUid.equalsIgnoreCase(device.getUID()) || !devUuid.equalsIgnoreCase(device.getUUID())) {
				continue;
			}
			camera = device;
			camera.inLive = true;
			camera.TK_registerIOTCListener(iotcListener);
			if (yuvMode) {
				camera.TK_registerYuvListener(yuvListener);
			}
			if (rgbMode) {
				camera.TK_registerRgbListener(rgbListener);
			}
			break;
		}
		// The CameraInfo lookup uses the same pair. deviceInfo is read right after without a
		// check, so the pair must be present in cameraList.
		for (CameraInfo camInfo : InitCamActivity.cameraList) {
			if (devUid.equalsIgnoreCase(camInfo.uid) && devUuid.equalsIgnoreCase(camInfo.uuid)) {
				deviceInfo = camInfo;
				break;
			}
		}
		// AppLog.isDebug is a global static, so this device's logEnabled setting controls logging
		// for the whole app.
		if (deviceInfo.logEnabled == 1) {
			AppLog.isDebug = true;
		} else {
			AppLog.isDebug = false;
		}
		LogUtils.E("LiveViewNewActivity", "推送类型-1：2000, 设备类型：" + deviceInfo.devType);
		//2000代表推送的是视频通话
		if (eventType.equalsIgnoreCase("2000")) {
			if (deviceInfo.devType == 1) {
				autoStartFlag = true;
				talkFlag = true;
			} else {
				cancelIframeTask();
				forceReconnect = true;
			}
		} else if (eventType.equalsIgnoreCase("")) {
			forceReconnect = false;
		} else {
			cancelIframeTask();
			forceReconnect = true;
		}
		Log.i("LiveViewNewActivity", "==== myCamera != null ====" + deviceInfo.viewAccount);
		if (camera != null) {
			if (deviceInfo.devType == 1) {
				camera.TK_startAcousticEchoCanceler();
			}
			camera.TK_registerIOTCListener(iotcListener);
			camera.TK_removeAllCmd();
			// Reconnects when the session is down, a reconnect is forced, or connStatus is exactly
			// empty; a null connStatus does not trigger it. The disconnect comes first so the old
			// session is closed before TK_connect.
			if (!camera.TK_isSessionConnected() || forceReconnect || "".equals(connStatus)) {
				AppLog.debug("LiveViewNewActivity", "==== ! myCamera.isSessionConnected() ====");
				camera.TK_disconnect();
				camera.TK_connect(devUid, deviceInfo.viewAccount, deviceInfo.viewPassword);
			}
			initAudioFormat();
		}
		// Views are built after the camera is chosen because initViews attaches the camera to the
		// monitor and reads deviceInfo.nickName. This method also runs again from onNewIntent, which
		// reinflates the layout.
		initViews();
		// Permissions are requested last, after the views exist.
		initPermission();
	}

	/**
	 * The +0.5 rounds positive values to the nearest pixel. At density 3.0, 36 dp gives 108.5,
	 * which becomes 108; at density 1.5, 35 dp gives 52.5 + 0.5, which becomes 53.
	 */
	int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Null extras leave the activity as it is. Otherwise the whole load runs again, including the
	 * reconnect check and view inflation.
	 */
	private void handleEventIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		AppLog.debug("devTPNS", "eventToLive");
		if (extras == null) {
			return;
		}
		loadIntentArgs(extras);
	}

	/**
	 * Compares status with the localized strings, and null does nothing. Connected syncs the
	 * clock, enables event list and settings, and shows the play icon over the saved snapshot, or
	 * over the background if the file is missing or fails to decode. Wrong password shows the
	 * unknown-device icon; any other text shows the refresh icon.
	 */
	public void updateConnStatusUi(String status) {
		AppLog.debug("LiveViewNewActivity", "==== setLiveBgUI ====   ConnStatus:" + status);
		if (status == null) {
		} else if (getText(R.string.connstus_connecting).toString().equals(status)) {
			progressBar.setVisibility(View.VISIBLE);
			onlineLayout.setVisibility(View.VISIBLE);
			playImage.setVisibility(View.GONE);
		} else if (getText(R.string.connstus_connected).toString().equals(status)) {
			syncCameraTime();
			eventListButton.setEnabled(true);
			settingsButton.setEnabled(true);
			onlineLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			playImage.setImageResource(R.drawable.btn_play);
			playImage.setVisibility(View.VISIBLE);
			File filePre = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + deviceInfo.uid + "/Snapshot/Snapshot.png");
			Bitmap localBmp = null;
			if (filePre.exists()) {
				localBmp = BitmapFactory.decodeFile(filePre.getAbsolutePath());
			}
			if (localBmp != null) {
				deviceInfo.hasSnapshot = true;
				firstFrameImage.setImageBitmap(localBmp);
				firstFrameImage.setVisibility(View.VISIBLE);
				backgroundImage.setVisibility(View.GONE);
				AppLog.debug("LiveViewNewActivity", "==== imageView.setImageBitmap(bitmap); ====");
			} else {
				deviceInfo.hasSnapshot = false;
				firstFrameImage.setVisibility(View.GONE);
				backgroundImage.setVisibility(View.VISIBLE);
			}
		} else if (getText(R.string.connstus_wrong_password).toString().equals(status)) {
			onlineLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			firstFrameImage.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
			playImage.setImageResource(R.drawable.btn_add_device_unknow);
			playImage.setVisibility(View.VISIBLE);
		} else {
			onlineLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			firstFrameImage.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
			playImage.setImageResource(R.drawable.btn_add_device_refresh);
			playImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The channel parameter shadows the field. Listening starts, both sound buttons are disabled,
	 * and startListenRunnable is scheduled for 5 s later, replacing any pending run.
	 */
	public void startAudioToPhone(CameraDevice device, int channel, boolean enabled) {
		listenFlag = true;
		device.TK_startSoundToPhone(channel, enabled);
		soundSwitchButton.setEnabled(false);
		soundButton.setEnabled(false);
		cancelStartListenTask();
		startListenFuture = TaskScheduler.schedule(startListenRunnable, 5000L);
	}

	/**
	 * Uses the same level mapping as updateResolutionButtons; a null view is ignored.
	 */
	void showQualityText(TextView view) {
		if (view != null) {
			Log.i("LiveViewNewActivity", "level = " + qualityLevel);
			if (qualityLevel == 1) {
				view.setText(R.string.txt_high);
			} else if (qualityLevel == 3) {
				view.setText(R.string.txt_medium);
			} else {
				view.setText(R.string.txt_low);
			}
		}
	}

	void sendPtzCommand(int cmd, boolean repeat) {
		if (camera != null) {
			if (repeat) {
				if (scheduledExecutor == null) {
					scheduledExecutor = Executors.newScheduledThreadPool(2);
				}
				// Each long press adds one fixed-delay task: it starts now and repeats one second
				// after the previous run ends. The pool is created lazily and shared until
				// handlePtzTouch or onDestroy shuts it down.
				scheduledExecutor.scheduleWithFixedDelay(new LiveViewPtzRepeatTask(this, cmd), 0L, 1L, TimeUnit.SECONDS);
			} else {
				// A single move: the direction byte, speed 38 and zero for the other bytes, sent
				// with TK_sendIOCtrlToChannel on deviceInfo.channel. Nothing is sent without a
				// camera.
				camera.TK_sendIOCtrlToChannel(deviceInfo.channel, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) cmd, (byte) ptzSpeed, (byte) 0, (byte) 0, (byte) 0,
						(byte) 0));
			}
		}
	}

	// 按下超过ptzDelayMs视为长按，连续转动；抬起时发送停止指令
	private void handlePtzTouch(int cmd, int action) {
		// Action 0 is press. The ptz_cmd message (what 101) fires after ptzDelayMs only if the
		// press is still held, and the messageHandler callback handles it from there.
		if (action == 0) {
			lastPtzDownTime = System.currentTimeMillis();
			Bundle bundle = new Bundle();
			bundle.putInt(ptzCmdKey, cmd);
			Message message = messageHandler.obtainMessage();
			message.what = ptzMessageWhat;
			message.setData(bundle);
			messageHandler.sendMessageDelayed(message, ptzDelayMs);
		} else if (action == 1) {
			// Example with the default threshold of 400: a press at 1000 ms and a release at 1300
			// give 300 < 400, so the pending message is dropped and one command is sent. A release
			// at 1600 gives 600 ≥ 400, so the repeat pool is stopped and a stop command with
			// direction byte 0 goes out through sendIOCtrl. Removing the message first keeps a
			// repeat from starting after the release.
			messageHandler.removeMessages(ptzMessageWhat);
			if (System.currentTimeMillis() - lastPtzDownTime < ptzDelayMs) {
				sendPtzCommand(cmd, false);
			} else {
				if (scheduledExecutor != null) {
					scheduledExecutor.shutdownNow();
					scheduledExecutor = null;
				}
				camera.sendIOCtrl(deviceInfo.channel, 4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) ptzSpeed, (byte) 0, (byte) 0, (byte) 0,
						(byte) 0));
			}
		}
	}

	/**
	 * Timer thread for the recording clock. It sums elapsed time in ticks of one second or more
	 * and posts each formatted value to the UI thread through TimeTickRunnable.
	 */
	class RecordTimer extends Thread {
		String timeText;
		long now = 0L;
		long lastTickTime = 0L;
		long totalTime = 0L;
		final LiveViewNewActivity activity = LiveViewNewActivity.this;
		/**
		 * Volatile so that stopTimer, called from another thread, ends the loop.
		 */
		public volatile boolean running = false;
		/**
		 * A UTC Time makes set(totalTime) treat the duration as an epoch offset with no zone
		 * shift. %M:%S shows only minutes and seconds, so 3661000 ms shows as 01:01.
		 */
		Time mTime = new Time("UTC");

		public void stopTimer() {
			running = false;
		}

		@Override
		public void run() {
			running = true;
			while (running) {
				now = System.currentTimeMillis();
				if (now - lastTickTime >= 1000L) {
					// 间隔超过2秒时不计入录像时长
					if (now - lastTickTime < 2000L) {
						totalTime += now - lastTickTime;
					}
					mTime.set(totalTime);
					// timeText is written on this thread and read on the UI thread by
					// TimeTickRunnable.
					timeText = mTime.format("%M:%S");
					LiveViewNewActivity.this.runOnUiThread(new TimeTickRunnable(this));
					lastTickTime = now;
				}
			}
		}
	}

	/**
	 * Set only in rescaleMonitor: PORTRAIT when the screen is not wider than it is tall; in
	 * landscape, COL_MAJOR when the monitor's width exceeds the screen width, otherwise ROW_MAJOR.
	 */
	enum FrameMode {
		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR
	}
}
