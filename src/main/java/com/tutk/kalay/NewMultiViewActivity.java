/*
 * Shows the user's cameras as rows in a scroll view, each row as wide as the screen at a 16:9
 * ratio, and opens the matching viewer when a row is tapped. The inherited lists `devices` and
 * `cameraList` are kept parallel by index: initCameraList pairs them position by position, an add
 * result appends to both, and removeCamera removes from both, while viewsByUuid maps each uuid to
 * its row so the row can be found later. Each device gets a CameraStreamCallback whose
 * onFrameUpdate posts a thumbnail reload on taskHandler, and onResume and OnSnapshotComplete call
 * it for every device. Intents whose extras carry a non-empty event_type go to openEventView from
 * onCreate or onNewIntent, and onDestroy disconnects every device and shuts IOTC down.
 */
package com.tutk.kalay;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvirex.jpush.JPushClient;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.Packet;
import com.tutk.onf.R;
import com.tutk.utils.LogUtils;
import com.tutk.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewMultiViewActivity extends InitCamActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ConfirmDialog.DialogCallback, CameraListener {
    private LayoutInflater inflater;
    /**
     * Maps a camera's uuid to its row view. It is filled wherever a row is built and read in
     * removeCamera to find the row to take out of cameraListLayout, so every row added to the list
     * must also be put here.
     */
    private HashMap<String, View> viewsByUuid;
    DrawerLayout drawerLayout;
    /**
     * Read by the bar button and the back key to choose between opening and closing the drawer.
     */
    boolean isDrawerOpen;
    /**
     * Request code that onActivityResult answers by starting a fresh instance of this screen.
     */
    public final int REQUEST_RESTART = 262;
    private int[] viewSlots = new int[16];
    /**
     * The camera a CancelDialogListener's dialog asks about (uuid and uid); empty when none.
     */
    String pendingUid = "";
    String pendingUuid = "";
    /**
     * These flags are static, so their values outlive any one instance of the activity.
     */
    public static boolean isViewerActive = false;
	/**
	 * Set true when openEventView starts a viewer from an event intent, and false when a viewer is
	 * opened by hand through openLiveView or openFisheyeView.
	 */
	public static boolean isPushLaunch = false;
	/**
	 * Loaded from the "unavailable" key of the CodecSettings preferences in initCameraList.
	 */
	public static boolean isCodecUnavailable = false;
    public static boolean isFirstShow = true;
    public static boolean isFisheye = false;
    /**
     * Only element 0 is read here: removeCamera passes it to TK_stopShow.
     */
    public int[] streamModes = new int[4];
    private LinearLayout cameraListLayout;
    private ScrollView scrollView;
    private ImageButton barButton = null;
    private ImageButton liveButton = null;
    private ImageButton plusButton = null;
    /**
     * Set to -1 in onCreate; a result for request code 1 finishes this screen only when it holds
     * some other value.
     */
    private int selectedIndex;
    private boolean initFlag = false;
    private boolean resumeFlag = false;
    private boolean refreshFlag = false;
    private Button moreEventButton;
    private Button morePhotoButton;
    private RelativeLayout noDeviceLayout = null;
    private ImageButton emptyButton;
    private Button addByUidButton;
    private Button scanQrCodeButton;
    private Button cancelButton;
    private IntentFilter receiverFilter;
    private boolean isInitialized = false;
    private SharedPreferences switchPrefs;
    /**
     * Loaded from the "wakeup" key of the "Swich Setting" preferences in initCameraList.
     */
    private boolean wakeUpEnabled = false;
    private SharedPreferences codecPrefs;
    /**
     * While true, the next device response is handled as the answer to a password change;
     * onDeviceDataReceived clears it before it does anything else.
     */
    boolean isPasswordChanging = false;
    /**
     * Reset to false on each touch-down and again on a lift that follows a long press. While it is
     * false, lifting the finger cancels the pending long-press task.
     */
    boolean isLongPressing = false;
    /**
     * Set true on touch-down of a row image; a click on the row image is ignored while it is
     * false.
     */
    boolean isItemPressEnabled = false;
    /**
     * The uid and uuid of the row last touched, recorded on touch-down so the long-press task
     * knows which camera was held.
     */
    String pressedUid = "";
    String pressedUuid = "";
    /**
     * On a failed change, onDeviceDataReceived copies the old password back into newPassword. On
     * success, newPassword is written to the camera info and the database.
     */
    String oldPassword = "";
    String newPassword = "";
    String confirmPassword = "";
    /**
     * Cleared each time the change-password dialog opens. A device response updates the password
     * or shows an error only while this is true.
     */
    boolean passwordChangeFlag = false;
    /**
     * Measured from the default display in onCreate before the camera list is built, because each
     * row's width and height are derived from screenWidth.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Rebuilt each time a row's share icon is tapped, holding the QR code of that camera's uid.
     */
    private Bitmap qrBitmap;
    private PendingTask pendingTask = null;
    RelativeLayout loadingLayout;
    TextView progressText;
    private Button aboutButton;
    private Button termsButton;
    private Button privacyButton;
    /**
     * Checked by initPermissions on API 23 and above; the whole array is requested whenever any
     * entry is missing.
     */
    String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE"};
    /**
     * Cleared and refilled on each initPermissions call with the entries not yet granted.
     */
    List<String> missingPermissions = new ArrayList<>();
    private final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Keys under which the accepted privacy flag and the app version code at acceptance are
     * stored. The dialog appears again whenever either check fails.
     */
    public static String PRIVACY_PREF_KEY = "sp_privacy";
    public static String VERSION_CODE_PREF_KEY = "sp_version_code";
    private static boolean isPrivacyAccepted;
    private static long savedVersionCode;
    static long currentVersionCode;
    /**
     * The push receiver is registered in onResume on each visit and unregistered in onDestroy.
     */
    private BroadcastReceiver pushReceiver = new PushReceiver(this);
    /**
     * All delayed work in this class runs through taskHandler, so removeCallbacks on it cancels a
     * pending hide-overlay or long-press task.
     */
    Runnable hideOverlayTask = new HideOverlayRunnable(this);
    private Runnable longPressTask = new LongPressRunnable(this);
    Handler taskHandler = new MessageHandler<>(new TaskHandlerCallback(this));

    /**
     * Shows a modal privacy dialog unless the user accepted it under the current version code. For
     * example, acceptance stored at version 5 brings the dialog back once the app reports version
     * 6.
     */
    private void showPrivacyDialogIfNeeded() {
        currentVersionCode = AppUtils.getVersionCode(this); // 当前应用版本号
        // Defaults to 0, so on first run the stored value differs from any non-zero current
        // version and the dialog is shown.
        savedVersionCode = (Long) SharedPreferenceUtils.getPreference(this, VERSION_CODE_PREF_KEY, 0L);

        isPrivacyAccepted = (Boolean) SharedPreferenceUtils.getPreference(this, PRIVACY_PREF_KEY, false);
        if (!isPrivacyAccepted || savedVersionCode != currentVersionCode) {
            View dialogView = View.inflate(this, R.layout.dialog_privacy, null);
            TextView tipsText = (TextView) dialogView.findViewById(R.id.tv_privacy_tips);
            TextView exitText = (TextView) dialogView.findViewById(R.id.btn_exit);
            TextView enterText = (TextView) dialogView.findViewById(R.id.btn_enter);

            String tipsMsg = getResources().getString(R.string.privacy_tips);
            String keyMsg1 = getResources().getString(R.string.privacy_tips_key1);
            String keyMsg2 = getResources().getString(R.string.privacy_tips_key2);
            // Finds where each key phrase sits in the tips text. Both phrases must occur in it:
            // indexOf returns -1 otherwise, and setSpan rejects a negative start.
            int start1 = tipsMsg.indexOf(keyMsg1);
            int start2 = tipsMsg.indexOf(keyMsg2);

            // Each key phrase gets three spans over the same range: a title-coloured foreground,
            // an 18 dp size (the true flag makes the size density-independent), and a link span
            // that reacts to taps on it.
            SpannableString spannableStr = new SpannableString(tipsMsg);
            spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_title_text_color)),
                    start1, start1 + keyMsg1.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_title_text_color)),
                    start2, start2 + keyMsg2.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableStr.setSpan(new AbsoluteSizeSpan(18, true),
                    start1, start1 + keyMsg1.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableStr.setSpan(new AbsoluteSizeSpan(18, true),
                    start2, start2 + keyMsg2.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableStr.setSpan(new PrivacyPolicyLinkSpan(this),
                    start1, start1 + keyMsg1.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannableStr.setSpan(new TermsLinkSpan(this),
                    start2, start2 + keyMsg2.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            tipsText.setHighlightColor(0); // 点击不显示背景颜色
            // LinkMovementMethod lets the link spans in the text receive taps; without it the
            // phrases would only be styled.
            tipsText.setMovementMethod(LinkMovementMethod.getInstance());
            tipsText.setText(spannableStr);

            // Not cancelable, so neither the back key nor an outside touch closes it; the user
            // must press exit or enter.
            final AlertDialog privacyDialog = new AlertDialog.Builder(this).setCancelable(false).setView(dialogView).create();
            privacyDialog.show();

            // The listeners receive the dialog so they can dismiss it after they act.
            exitText.setOnClickListener(new PrivacyExitClickListener(this, privacyDialog));

            enterText.setOnClickListener(new PrivacyEnterClickListener(this, privacyDialog));
        }
    }

    /**
     * Removes notifications with ids 0 and 1 from the status bar.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
    }

    /**
     * On API 15 and above, asks the system for the app chosen for the gallery category and starts
     * it in a new task. When no app can handle the request, the failure is only logged.
     */
    private void openGallery() {
        try {
            if (Build.VERSION.SDK_INT >= 15) {
                Intent intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN",
                        "android.intent.category.APP_GALLERY");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                this.startActivity(new Intent("android.intent.category.APP_GALLERY"));
            }
        } catch (ActivityNotFoundException e) {
            LogUtils.E("NewMultiViewActivity", "打开相册失败!");
        }

    }

    /**
     * Called when a snapshot has been taken. It makes this screen the listener of every device
     * again and queues a thumbnail reload for each one. The arguments passed to onFrameUpdate are
     * not read by CameraStreamCallback.
     */
    @Override
    public void OnSnapshotComplete() {
        AppLog.d("NewMultiViewActivity", "==== OnSnapshotComplete ======= ");
        Iterator<CameraDevice> iterator = devices.iterator();

        while (iterator.hasNext()) {
            CameraDevice device = iterator.next();
            device.SetCameraListener(this);
            device.frameCallback.onFrameUpdate(0, null);
        }

    }

    /**
     * Dispatches on the request code. For 262 it starts a new copy of this screen. Request 3 with
     * RESULT_OK falls through the first condition and does nothing. For 0 with RESULT_OK it adds a
     * device. For 1 it may finish, for 2 with result 5 it looks up the changed camera, and for 7
     * with result 8 it shuts down.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The screen starts a fresh copy of itself so the camera list is rebuilt.
        if (requestCode == REQUEST_RESTART) {
            Intent restartIntent = new Intent(this, NewMultiViewActivity.class);
            this.startActivity(restartIntent);
        } else if (requestCode != 3 || resultCode != RESULT_OK) {
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    // With no extras there is nothing to build a device from, so the result is
                    // dropped.
                    Bundle extras = intent.getExtras();
                    if (extras == null) {
                        return;
                    }

                    long dbId = extras.getLong("db_id");
                    String nickname = extras.getString("dev_nickname");
                    String uid = extras.getString("dev_uid");
                    String viewAcc = extras.getString("view_acc");
                    String viewPwd = extras.getString("view_pwd");
                    int channel = extras.getInt("camera_channel");
                    int devType = extras.getInt("dev_type");
                    AppLog.d("NewMultiViewActivity", "==== dev_nickname ==== " + nickname);
                    // The new device and its info are appended to devices and cameraList at the
                    // same position, which keeps index i of each list pointing at the same camera.
                    CameraDevice device = new CameraDevice(nickname, uid, viewAcc, viewPwd);
                    device.addedFlag = 1;
                    CameraInfo info = new CameraInfo(dbId, device.getUUID(), nickname, uid,
                            viewAcc, viewPwd, "", 3, channel, null, 0, devType, 0, 1, 0);
                    cameraList.add(info);
                    String wifiSsid;
                    String wifiPwd;
                    // The Wi-Fi details are stored only when both the SSID and the password extras
                    // are present. Each value is committed separately under the "WiFi Setting"
                    // preferences.
                    if ((wifiSsid = extras.getString("wifi_ssid")) != null &&
                            (wifiPwd = extras.getString("wifi_password")) != null) {
                        SharedPreferences wifiPrefs = this.getApplicationContext().
                                getSharedPreferences("WiFi Setting", 0);
                        wifiPrefs.edit().putString("wifi_uid", uid).commit();
                        wifiPrefs.edit().putString("wifi_ssid", wifiSsid).commit();
                        wifiPrefs.edit().putString("wifi_password", wifiPwd).commit();
                        wifiPrefs.edit().putInt("wifi_enc", extras.getInt("wifi_enc")).commit();
                    }

                    devices.add(device);
                    int index;
                    // For devType 2, any existing entry with the same uid is removed before a new
                    // one is appended, so the list keeps one entry per uid. Adding uid "A" to [A,
                    // B] gives [B, A].
                    if (devType == 2) {
                        for (index = 0; index < deviceNameList.size(); ++index) {
                            if (uid.equals(deviceNameList.get(index).uid)) {
                                deviceNameList.remove(index);
                                break;
                            }
                        }

                        deviceNameList.add(new DeviceEntry(uid));
                    }

                    // The new device sits at the end of devices, so its index is size minus one;
                    // the stream callback and row use that index.
                    index = devices.size() - 1;
                    View cameraItemView = this.createCameraItemView(index, device, info);
                    // The callback has to exist before onFrameUpdate is called below; onResume and
                    // OnSnapshotComplete also call it on every device.
                    device.frameCallback = new CameraStreamCallback(index, cameraItemView, info, device);
                    this.cameraListLayout.addView(cameraItemView);
                    this.viewsByUuid.put(info.uuid, cameraItemView);
                    device.frameCallback.onFrameUpdate(0, null);
                    // With at least one device now listed, this hides the empty-list placeholder
                    // and enables the gallery button.
                    this.updateEmptyState();
                    device.TK_registerIOTCListener(this.getIOCtrlListener());
                }
            } else if (requestCode == 1) {
                // When selectedIndex is -1, which onCreate sets, the screen stays open after a
                // viewer returns.
                if (this.selectedIndex != -1) {
                    this.finish();
                    return;
                }
            } else if (requestCode == 2) {
                if (resultCode == 5) {
                    Bundle extras = intent.getExtras();
                    // Only when the extras report a password change are the matching info and
                    // device looked up, each by both uuid and uid ignoring case.
                    Boolean pwdChanged = Boolean.valueOf(extras.getBoolean("PWDChange"));
                    if (pwdChanged.booleanValue()) {
                        String uuid = extras.getString("dev_uuid");
                        String uid = extras.getString("dev_uid");
                        CameraInfo matchedInfo = null;
                        Iterator<CameraInfo> infoIterator = cameraList.iterator();

                        while (infoIterator.hasNext()) {
                            CameraInfo candidate = infoIterator.next();
                            if (uuid.equalsIgnoreCase(candidate.uuid) && uid.equalsIgnoreCase(candidate.uid)) {
                                matchedInfo = candidate;
                                break;
                            }
                        }

                        CameraDevice matchedDevice = null;
                        Iterator<CameraDevice> deviceIterator = devices.iterator();

                        while (deviceIterator.hasNext()) {
                            CameraDevice candidate = deviceIterator.next();
                            if (uuid.equalsIgnoreCase(candidate.getUUID()) && uid.equalsIgnoreCase(candidate.getUID())) {
                                matchedDevice = candidate;
                                break;
                            }
                        }

                        // If either list lacks the camera, the result is dropped.
                        if (matchedInfo == null || matchedDevice == null) {
                            return;
                        }

                    }
                }
            } else if (requestCode == 7 && resultCode == 8) {
                // Disconnects every device, shuts IOTC down and closes this screen with RESULT_OK.
                this.disconnectAllAndExit();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the bar, toolbar, drawer and empty-list buttons registered in
        // initCameraList and initDrawer.
        switch (v.getId()) {
            case R.id.bar_btn:
                if (!this.isDrawerOpen) {
                    this.drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    this.drawerLayout.closeDrawers();
                }
                break;
            case R.id.btn_live:
                // The live button only tells the user that the function is not available.
                MessageDialog noFunctionDialog = new MessageDialog(this, this.getText(R.string.txt_no_function).toString(),
                        this.getText(R.string.ok).toString());
                noFunctionDialog.setCanceledOnTouchOutside(false);
                noFunctionDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                noFunctionDialog.show();
                break;
            case R.id.btn_plus:
                // Type 0 is not the LAN-search type, so this shows the add-device dialog unless 16
                // devices are already listed.
                this.showAddDeviceOptions(0);
                break;
            case R.id.btnAbout:
                // The About, Privacy and Terms entries open the drawer, then start their own
                // screens.
                this.drawerLayout.openDrawer(GravityCompat.START);
                Intent intent = new Intent(this, AboutActivity.class);
                this.startActivity(intent);
                break;
            case R.id.btn_privacy:
                this.drawerLayout.openDrawer(GravityCompat.START);

                Intent privacyIntent = new Intent(this, PrivacyPolicyActivity.class);
                this.startActivity(privacyIntent);
                break;
            case R.id.btnTerms:
                this.drawerLayout.openDrawer(GravityCompat.START);
                Intent termsIntent = new Intent(this, TermsActivity.class);
                this.startActivity(termsIntent);
                break;
            case R.id.btn_more_event:
                break;
            case R.id.btn_more_photo:
                AppLog.d("NewMultiViewActivity", "==== toGallery()111 ====");
                this.openGallery();
                break;
            // The placeholder's add button acts like the plus button.
            case R.id.btnEmp:
                this.showAddDeviceOptions(0);
        }

    }

    /**
     * Order matters: the buttons are found before initCameraList registers listeners on them,
     * screenWidth is measured before rows are sized from it, and viewsByUuid is created before
     * initCameraList fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏掉标题栏
        ActionBar actionBar = this.getActionBar();
        actionBar.hide();

        LogUtils.setDebugMode(false);
        this.setContentView(R.layout.newmulti_view_activity);
        this.barButton = (ImageButton) this.findViewById(R.id.bar_btn);
        this.liveButton = (ImageButton) this.findViewById(R.id.btn_live);
        this.plusButton = (ImageButton) this.findViewById(R.id.btn_plus);
        this.moreEventButton = (Button) this.findViewById(R.id.btn_more_event);
        this.morePhotoButton = (Button) this.findViewById(R.id.btn_more_photo);
        showPrivacyDialogIfNeeded();
        this.inflater = LayoutInflater.from(this);
        // 获取ScreenWidth
        Display display = this.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        screenWidth = pt.x;
        screenHeight = pt.y;

        this.viewsByUuid = new HashMap<>();
        // -1 keeps the screen open when a viewer started with request code 1 returns.
        this.selectedIndex = -1;
        Bundle bundle = this.getIntent().getExtras();
        AppLog.d("NewMultiViewActivity", " onCreate extras = null is " + (bundle == null));
        // A launch intent with extras may carry an event, which opens the matching viewer right
        // away.
        if (bundle != null) {
            this.openEventView(this.getIntent());
        }

        this.initCameraList();
        this.initDrawer();
        // The filter starts empty here; onResume adds the receiver actions before registering the
        // push receiver.
        this.receiverFilter = new IntentFilter();
		ActivityHelper.applySettings(this, ActivityHelper.loadSettings(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.d("NewMultiViewActivity", "onDestroy----");
        this.cancelHideOverlayTask();
        this.unregisterReceiver(this.pushReceiver);
        this.disconnectAllAndExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open drawer. Otherwise it finishes the screen. In both
                // cases super.onKeyDown is skipped for the back key.
                if (isDrawerOpen) {
                    this.drawerLayout.closeDrawers();
                } else {
                    this.finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // event_type defaults to an empty string, and an empty type means the intent carries
            // no event. For example, event_type "" is ignored, while any other value opens the
            // camera's viewer.
            String eventType = bundle.getString("event_type", "");
            Boolean mIsOnNew = Boolean.valueOf(false);
            mIsOnNew = "".equalsIgnoreCase(eventType);
            Log.i("NewMultiViewActivity", " onNewIntent mIsOnNew = " + mIsOnNew + " eventType = " + eventType);
            if (!mIsOnNew) {
                this.openEventView(intent);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission of the request is examined; when it is READ_PHONE_STATE, the
        // P2P service is started.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 获取请求权限的结果
            switch (permissions[0]) {
                case Manifest.permission.READ_PHONE_STATE:
                    // 资源已经给予权限
                    LogUtils.I("NewMultiViewActivity", "给予权限");
                    initP2pService();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the "pushReceiver" and "deleteReceiver" broadcasts while this screen is in
        // front.
        this.receiverFilter.addAction("pushReceiver");
        this.receiverFilter.addAction("deleteReceiver");
        this.registerReceiver(this.pushReceiver, this.receiverFilter);
        // Every device must already have a frameCallback; rows built in initCameraList or on an
        // add result supply one.
        Iterator<CameraDevice> iterator = devices.iterator();

        while (iterator.hasNext()) {
            CameraDevice device = iterator.next();
            device.SetCameraListener(this);
            device.frameCallback.onFrameUpdate(0, null);
        }

    }

    /**
     * Runtime checks exist from API 23. Below that, install-time permissions apply and the P2P
     * service starts at once. Otherwise the service starts directly only when nothing is missing,
     * and in the other case after the permission result comes back.
     */
    final void initPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            this.missingPermissions.clear();

            for (int i = 0; i < this.requiredPermissions.length; ++i) {
                if (ContextCompat.checkSelfPermission(this, this.requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    this.missingPermissions.add(this.requiredPermissions[i]);
                }
            }

            if (this.missingPermissions.size() > 0) {
                // The full required list is requested, not only the missing entries.
                ActivityCompat.requestPermissions(this, this.requiredPermissions, PERMISSION_REQUEST_CODE);
                Log.i("NewMultiViewActivity", "[initPermission]-正在申请权限，个数：" + missingPermissions.size());
            } else {
                initP2pService();
                Log.i("NewMultiViewActivity", "[initPermission]-有权限");
            }
        } else {
            initP2pService();
        }
    }

    /**
     * Cancels this app's notifications, then disconnects each device and removes its IO-control
     * listener. Only after every device is done is IOTC shut down, and the screen finishes with
     * RESULT_OK.
     */
    private void disconnectAllAndExit() {
        this.cancelNotifications();
        Iterator<CameraDevice> iterator = devices.iterator();

        while (iterator.hasNext()) {
            CameraDevice device = iterator.next();
            device.TK_disconnect();
            device.TK_unregisterIOTCListener(this.getIOCtrlListener());
        }

        Camera.TK_unInitIOTC();
        this.setResult(RESULT_OK);
        this.finish();
    }

    final void cancelHideOverlayTask() {
        // removeCallbacks drops a pending post of the task; it has no effect if the task already
        // ran or was never posted.
        if (this.hideOverlayTask != null) {
            this.taskHandler.removeCallbacks(this.hideOverlayTask);
        }
    }

    private void cancelLongPressTask() {
        if (this.longPressTask != null) {
            this.taskHandler.removeCallbacks(this.longPressTask);
        }
    }

    /**
     * An empty device list shows the placeholder with its add button and disables the gallery
     * button.
     */
    private void updateEmptyState() {
        AppLog.d("NewMultiViewActivity", "CameraList.size() = " + devices.size());
        boolean isEmpty = devices.size() == 0;
        if (isEmpty) {
            this.noDeviceLayout.setVisibility(View.VISIBLE);
            this.morePhotoButton.setEnabled(false);
        } else {
            this.noDeviceLayout.setVisibility(View.GONE);
            this.morePhotoButton.setEnabled(true);
        }

    }

    /**
     * The drawer listener is attached here, and the three drawer buttons route their taps to
     * onClick.
     */
    private void initDrawer() {
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.drawerLayout.addDrawerListener(new MainDrawerListener(this));
        // 初始化Navigation 上下文中的按钮
        this.aboutButton = (Button) this.findViewById(R.id.btnAbout);
        this.termsButton = (Button) this.findViewById(R.id.btnTerms);
        this.privacyButton = (Button) this.findViewById(R.id.btn_privacy);
        this.aboutButton.setOnClickListener(this);
        this.termsButton.setOnClickListener(this);
        this.privacyButton.setOnClickListener(this);
    }

    private void initCameraList() {
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        // The listener returns false for every event, so the scroll view still scrolls normally.
        this.scrollView.setOnTouchListener(new TouchNoOpListener());
        this.cameraListLayout = (LinearLayout) this.findViewById(R.id.cam_list_ll);
        this.barButton.setOnClickListener(this);
        this.liveButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        this.morePhotoButton.setOnClickListener(this);
        this.moreEventButton.setOnClickListener(this);
        this.noDeviceLayout = (RelativeLayout) this.findViewById(R.id.layout_no_device);
        this.emptyButton = (ImageButton) this.findViewById(R.id.btnEmp);
        this.emptyButton.setOnClickListener(this);
        // noDeviceLayout is assigned just above, which updateEmptyState needs before it can show
        // or hide it.
        this.updateEmptyState();
        this.switchPrefs = this.getSharedPreferences("Swich Setting", 0);
        this.wakeUpEnabled = this.switchPrefs.getBoolean("wakeup", false);
        this.codecPrefs = this.getSharedPreferences("CodecSettings", 0);
        if (this.codecPrefs != null) {
            isCodecUnavailable = this.codecPrefs.getBoolean("unavailable", false);
        }

        // Clearing the container first keeps a rebuild from adding a second copy of each row.
        this.cameraListLayout.removeAllViews();
        if (devices.size() > 0) {
            // Relies on the two lists being parallel: the info at index i must describe the device
            // at index i, and cameraList must be at least as long as devices.
            for (int i = 0; i < devices.size(); ++i) {
                CameraDevice device = devices.get(i);
                CameraInfo info = cameraList.get(i);
                AppLog.d("NewMultiViewActivity", "----dev uid = " + info.uid);
                View playItemView = this.createCameraItemView(i, device, info);
                this.viewsByUuid.put(info.uuid, playItemView);
                device.frameCallback = new CameraStreamCallback(i, playItemView, info, device);
                this.cameraListLayout.addView(playItemView);
                device.frameCallback.onFrameUpdate(0, null);
            }
        }

    }

    /**
     * Opens the camera's viewer as a tap on its row does: devType 2 the channel view, 3 the
     * fisheye view, else the live view.
     */
    static void openDevice(NewMultiViewActivity activity, CameraDevice device, CameraInfo info) {
        if (info.devType == 2) {
            activity.openChannelView(device, info);
        } else if (info.devType == 3) {
            activity.openFisheyeView(device, info);
        } else {
            activity.openLiveView(device, info);
        }
    }

    /**
     * Passes the camera's identity, credentials and channel to the live view. The uid and channel
     * are sent a second time under the Originally keys. Request code 1 routes the result to the
     * branch of onActivityResult that may finish this screen.
     */
    final void openLiveView(CameraDevice device, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", cameraInfo.uid);
        bundle.putString("dev_uuid", cameraInfo.uuid);
        bundle.putString("dev_nickname", cameraInfo.nickName);
        bundle.putString("conn_status", cameraInfo.connStatus);
        bundle.putString("view_acc", cameraInfo.viewAccount);
        bundle.putString("view_pwd", cameraInfo.viewPassword);
        bundle.putInt("camera_channel", cameraInfo.channel);
        bundle.putString("OriginallyUID", cameraInfo.uid);
        bundle.putInt("OriginallyChannelIndex", cameraInfo.channel);
        isPushLaunch = false;
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, LiveViewNewActivity.class);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Starts the call screen for a push event unless the matching device reports it is busy. The
     * incoming bundle is reused and filled with the camera's details, and only the first camera
     * whose uid matches ignoring case is used. If no info matches, or the uid extra is null,
     * nothing starts.
     */
    void startPushEvent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        String uid = bundle.getString("dev_uid");
        String eventType = bundle.getString("event_type");
        String pushSound = bundle.getString("push_sound");
        AppLog.d("NewMultiViewActivity", " event_type = " + eventType);
        Iterator iterator = devices.iterator();

        CameraDevice device;
        while (iterator.hasNext()) {
            device = (CameraDevice) iterator.next();
            if (device.uid.equalsIgnoreCase(uid)) {
                // A busy device stops the whole event here. The loop only ends early on the first
                // device with that uid.
                if (device.isBusy) {
                    return;
                }
                break;
            }
        }

        iterator = cameraList.iterator();

        while (iterator.hasNext()) {
            CameraInfo cameraInfo = (CameraInfo) iterator.next();
            if (cameraInfo.uid.equalsIgnoreCase(uid)) {
                Intent newIntent = new Intent();
                bundle.putString("dev_uid", cameraInfo.uid);
                bundle.putString("dev_uuid", cameraInfo.uuid);
                bundle.putString("dev_nickname", cameraInfo.nickName);
                bundle.putString("conn_status", cameraInfo.connStatus);
                bundle.putString("view_acc", cameraInfo.viewAccount);
                bundle.putString("view_pwd", cameraInfo.viewPassword);
                bundle.putInt("camera_channel", cameraInfo.channel);
                bundle.putString("event_type", eventType);
                bundle.putString("push_sound", pushSound);
                Log.i("NewMultiViewActivity", "startActivity dev_uid = " + cameraInfo.uid + " event_type = " + eventType + " dev_sound = " + pushSound);
                newIntent.putExtras(bundle);
                newIntent.setClass(this, PhoneCallActivity.class);
                this.startActivity(newIntent);
                return;
            }
        }

    }

    /**
     * Same extras as the live view plus a log of the device type, but the fisheye viewer is
     * started with request code 1.
     */
    private void openFisheyeView(CameraDevice device, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", cameraInfo.uid);
        bundle.putString("dev_uuid", cameraInfo.uuid);
        bundle.putString("dev_nickname", cameraInfo.nickName);
        bundle.putString("conn_status", cameraInfo.connStatus);
        bundle.putString("view_acc", cameraInfo.viewAccount);
        bundle.putString("view_pwd", cameraInfo.viewPassword);
        bundle.putInt("camera_channel", cameraInfo.channel);
        bundle.putString("OriginallyUID", cameraInfo.uid);
        bundle.putInt("OriginallyChannelIndex", cameraInfo.channel);
        Log.e("Dewarp", "IntentFisheyeLiveViewActivity---Dewarp---Type:" + cameraInfo.devType);
        isPushLaunch = false;
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, FisheyeLiveViewActivity.class);
        this.startActivityForResult(intent, 1);
    }

    @Override
    public void showChangePasswordDialog(int index) {
        AppLog.d("NewMultiViewActivity", "==== clickyes ====");
        this.passwordChangeFlag = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.HoloAlertDialog));
        AlertDialog dialog = builder.create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        View view = dialog.getLayoutInflater().inflate(R.layout.modify_security_code, null);
        dialog.setView(view);
        EditText oldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
        EditText newPassword = (EditText) view.findViewById(R.id.edtNewPassword);
        EditText confirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword);
        Button okButton = (Button) view.findViewById(R.id.btnOK);
        Button cancelButton = (Button) view.findViewById(R.id.btnCancel);
        okButton.setOnClickListener(new PasswordOkClickListener(this, oldPassword, newPassword, confirmPassword, dialog));
        cancelButton.setOnClickListener(new DismissDialogClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Opens the viewer of the camera named in an event intent, chosen by devType as openDevice
     * does: 2 the channel view, 3 the fisheye view, else the live view. An empty event_type stops
     * here. A missing one does not, since "".equalsIgnoreCase(null) is false.
     */
    private void openEventView(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String uid = extras.getString("dev_uid");
        String eventType = extras.getString("event_type");
        AppLog.d("NewMultiViewActivity", " event_type = " + eventType);
        if ("".equalsIgnoreCase(eventType)) {
            return;
        }

        Iterator<CameraInfo> iterator = cameraList.iterator();

        while (iterator.hasNext()) {
            CameraInfo info = iterator.next();
            if (info.uid.equalsIgnoreCase(uid)) {
                // Marks the viewer as started by an event; the viewer is started without a request
                // code, so no result comes back here.
                isPushLaunch = true;
                Intent viewIntent = new Intent();
                extras.putString("dev_uid", info.uid);
                extras.putString("dev_uuid", info.uuid);
                extras.putString("dev_nickname", info.nickName);
                extras.putString("conn_status", info.connStatus);
                extras.putString("view_acc", info.viewAccount);
                extras.putString("view_pwd", info.viewPassword);
                extras.putInt("camera_channel", info.channel);
                viewIntent.putExtras(extras);
                Log.e("Dewarp", "onCreate---Dewarp---Type:" + info.devType);
                // SINGLE_TOP makes an instance already at the top of the task receive the intent
                // instead of a second copy.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (info.devType == 2) {
                    viewIntent.setClass(this, ChannelViewActivity.class);
                } else if (info.devType == 3) {
                    viewIntent.setClass(this, FisheyeLiveViewActivity.class);
                } else {
                    viewIntent.setClass(this, LiveViewNewActivity.class);
                    Log.i("NewMultiViewActivity", "--前往Live View--");
                }

                this.startActivity(viewIntent);
                return;
            }
        }

    }

    /**
     * Unlike the live and fisheye views, the channel view gets no connection status or Originally
     * keys, and isPushLaunch is left as it is.
     */
    private void openChannelView(CameraDevice device, CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", cameraInfo.uid);
        bundle.putString("dev_uuid", cameraInfo.uuid);
        bundle.putString("dev_nickname", cameraInfo.nickName);
        bundle.putString("view_acc", cameraInfo.viewAccount);
        bundle.putString("view_pwd", cameraInfo.viewPassword);
        bundle.putInt("camera_channel", cameraInfo.channel);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, ChannelViewActivity.class);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Shows the add-device choices. The limit of 16 devices is checked before the type, so a full
     * list always shows the limit dialog. Type 2 opens LAN search with request code 0, whose
     * result goes through the add-device branch of onActivityResult.
     */
    private void showAddDeviceOptions(int type) {
        if (devices.size() >= 16) {
            MessageDialog maxDeviceDialog = new MessageDialog(this,
                    this.getText(R.string.txt_ExceedMaxDevice).toString(),
                    this.getText(R.string.ok).toString());
            maxDeviceDialog.setCanceledOnTouchOutside(false);
            maxDeviceDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            maxDeviceDialog.show();
        } else if (type == 2) {
            Intent searchIntent = new Intent();
            searchIntent.putExtra("dev_tmptype", type);
            searchIntent.setClass(this, LanSerchActivity.class);
            this.startActivityForResult(searchIntent, 0);
        } else {
            AddDeviceDialog addDeviceDialog = new AddDeviceDialog(this);
            addDeviceDialog.show();
            // The buttons are looked up after show(), by which time the dialog's onCreate has run
            // and its content exists.
            this.addByUidButton = (Button) addDeviceDialog.findViewById(R.id.btn_Nbcttr);
            this.scanQrCodeButton = (Button) addDeviceDialog.findViewById(R.id.btn_Bcttr);
            this.cancelButton = (Button) addDeviceDialog.findViewById(R.id.btn_cancel);
            this.addByUidButton.setOnClickListener(new
                    AddByUidClickListener(this, addDeviceDialog, type));
            this.scanQrCodeButton.setOnClickListener(new ScanQrCodeClickListener(this, addDeviceDialog, type));
            this.cancelButton.setOnClickListener(new AddDeviceCancelListener(this, addDeviceDialog));
        }
    }

    /**
     * Builds one camera row and starts its loading animation. The image's background must be an
     * AnimationDrawable, or the cast fails. The activity-wide loading overlay and progress text
     * are found again and hidden on every call.
     */
    private View createCameraItemView(int index, CameraDevice device, CameraInfo info) {
        View itemView = this.inflater.inflate(R.layout.item_cam_list, null);
        ImageView animationIV = (ImageView) itemView.findViewById(R.id.animationIV);
        AnimationDrawable animationDrawable = (AnimationDrawable) animationIV.getBackground();
        animationDrawable.start();
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.rl_notline);
        LinearLayout ll_loading = (LinearLayout) itemView.findViewById(R.id.ll_loading);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        progressText = (TextView) this.findViewById(R.id.progress_txt);
        ImageView devtypeImage = (ImageView) itemView.findViewById(R.id.img_devtype);
        ImageView shareImage = (ImageView) itemView.findViewById(R.id.img_dev_share);

        linearLayout.getLayoutParams().width = screenWidth;
        // Gives the row a 16:9 frame using integer division. A 1080-pixel-wide screen gives 1080 ×
        // 9 / 16 = 607 pixels of height.
        linearLayout.getLayoutParams().height = screenWidth * 9 / 16;
        linearLayout.setLayoutParams(linearLayout.getLayoutParams());
        // One LayoutParams object is shared by the frame, the loading layout and the image, so all
        // three take the same size.
        ll_loading.setLayoutParams(linearLayout.getLayoutParams());

        ImageView img_loading = (ImageView) itemView.findViewById(R.id.bg_image);
        ImageView itemImage = (ImageView) itemView.findViewById(R.id.item_image);
        itemImage.setLayoutParams(linearLayout.getLayoutParams());

        // Chooses the type icon: 0 camera, 1 bell, 2 DVR, 3 fisheye, and the camera icon for any
        // other value.
        switch (info.devType) {
            case 0:
                devtypeImage.setImageResource(R.drawable.ic_list_ipc);
                break;
            case 1:
                devtypeImage.setImageResource(R.drawable.ic_list_bell);
                break;
            case 2:
                devtypeImage.setImageResource(R.drawable.ic_list_dvr);
                break;
            case 3:
                devtypeImage.setImageResource(R.drawable.ic_list_fisheye);
                break;
            default:
                devtypeImage.setImageResource(R.drawable.ic_list_ipc);
        }
        // The row image gets both the click and touch listeners; the share icon only gets the
        // click listener, which its view id sends to the QR branch.
        itemImage.setOnClickListener(new CameraItemClickListener(device, info));
        itemImage.setOnTouchListener(new CameraItemTouchListener(device, info));
        shareImage.setOnClickListener(new CameraItemClickListener(device, info));
        return itemView;
    }

    @Override
    protected void onDeviceDataReceived(CameraDevice device, CameraInfo info, byte[] resp) {
        if (this.isPasswordChanging) {
            this.cancelHideOverlayTask();
            this.isPasswordChanging = false;
            loadingLayout.setVisibility(View.GONE);
            if (this.passwordChangeFlag) {
                byte[] temp = new byte[4];
                // The first four bytes of the response are read as a little-endian int. Bytes
                // {0,0,0,0} give 0, which counts as success. Bytes {1,0,0,0} give 1, a failure.
                // The response must be at least four bytes long.
                System.arraycopy(resp, 0, temp, 0, 4);
                int sec = Packet.byteArrayToInt_Little(temp);
                AppLog.d("NewMultiViewActivity", " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + sec);
                MessageDialog msg;
                if (sec == 0) {
                    // On success the new password is written to the in-memory info and to the
                    // database, and the dialog's OK button gets a listener holding the device and
                    // info.
                    info.viewPassword = this.newPassword;
                    (new CameraDatabase(this)).updatePassword(info.uid, this.newPassword);
                    msg = new MessageDialog(this,
                            this.getText(R.string.txt_Change_Password_Success).toString(),
                            this.getText(R.string.ok).toString());
                    msg.setCanceledOnTouchOutside(false);
                    msg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    msg.show();
                    Button okButton = (Button) msg.findViewById(R.id.btnSingle);
                    okButton.setOnClickListener(new
                            PasswordChangeOkListener(this, msg, device, info));
                } else {
                    // On failure newPassword is set back to the old one, so it matches the
                    // password still in use.
                    this.newPassword = this.oldPassword;
                    msg = new MessageDialog(this,
                            this.getText(R.string.tips_new_passwords_do_not_match).toString(),
                            this.getText(R.string.ok).toString());
                    msg.setCanceledOnTouchOutside(false);
                    msg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    msg.show();
                }
            }
        }

    }

    public void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    void removeCamera(CameraDevice device, CameraInfo info) {
        // Stops the stream on the mode in streamModes[0] and channel 0, then disconnects, before
        // the device is removed from the lists.
        device.TK_stopShow(this.streamModes[0]);
        device.TK_stop(0);
        device.TK_disconnect();
        if (info.devType == 2) {
            for (int z = 0; z < deviceNameList.size(); ++z) {
                if (device.getUID().equals(deviceNameList.get(z).uid)) {
                    deviceNameList.remove(z);
                    break;
                }
            }
        }

        devices.remove(device);
        deviceNameList.remove(device);
        CameraDatabase database = new CameraDatabase(this);
        // For devType 2, the camera's channel records are deleted and its "viewmode" preference is
        // set to 1.
        if (info.devType == 2) {
            database.removeChannelRecords(info.uid);
            SharedPreferences.Editor editor = this.getSharedPreferences("viewmode", 0).edit();
            editor.putInt(info.uid, 1);
            editor.commit();
        }

        database.removeDevice(info.uid);
        cameraList.remove(info);
        // The row is looked up in viewsByUuid before its entry is removed from the map.
        this.cameraListLayout.removeView(this.viewsByUuid.get(info.uuid));
        this.viewsByUuid.remove(info.uuid);
        this.updateEmptyState();
        this.removeSnapshotFile(info.uid);
        // After removal the camera's push mapping is dropped and the uid key in the default
        // preferences is set to false.
        JPushClient.unmapUid(this, info.uid);
        SharedPreferenceUtils.putPreference(this, info.uid, false);
        Toast.makeText(this, this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
    }

    private void removeSnapshotFile(String uid) {
        AppLog.d("NewMultiViewActivity", "========= reMoveSnapshot =============");
        // The thumbnail lives on external storage at Thumbnail/<uid>/Snapshot/Snapshot.png. After
        // a successful delete, a media-scanner broadcast makes the media index drop the file. Any
        // exception is swallowed.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + uid + "/Snapshot/Snapshot.png");
        if (file.exists()) {
            try {
                if (file.delete()) {
                    this.getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + uid + "/Snapshot/Snapshot.png")));
                }
            } catch (Exception e) {
                ;
            }
        }

    }

    @Override
    public void onRefresh() {
    }

    /**
     * Does nothing with touches and returns false, so the scroll view handles them as usual.
     */
    private class TouchNoOpListener implements View.OnTouchListener {
        private TouchNoOpListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case 0:
                    break;
                case 1:
                    break;
            }

            return false;
        }
    }

    /**
     * Holds the device and info of one row, so a tap acts on that camera.
     */
    public class CameraItemClickListener implements View.OnClickListener {
        private CameraDevice device;
        private CameraInfo info;

        public CameraItemClickListener(CameraDevice device, CameraInfo info) {
            this.device = device;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_image:
                    // The touch listener sets this flag on touch-down, so a tap that reached the
                    // row image through that listener passes.
                    if (!NewMultiViewActivity.this.isItemPressEnabled) {
                        return;
                    }

                    if (info.devType == 2) {
                        NewMultiViewActivity.this.openChannelView(device, info);
                    } else if (info.devType == 3) {
                        openFisheyeView(device, info);
                    } else {
                        NewMultiViewActivity.this.openLiveView(device, info);
                    }
                    break;
                case R.id.img_dev_share:
                    QRCodeWriter writer = new QRCodeWriter();
                    try {

                        // The uid is encoded as a 200x200 QR code and drawn pixel by pixel in
                        // black and white.
                        BitMatrix matrix = writer.encode(device.getUID(), BarcodeFormat.QR_CODE, 200, 200);
                        // Any previous QR bitmap reference is dropped before a new 200×200 RGB_565
                        // bitmap replaces it.
                        if (NewMultiViewActivity.this.qrBitmap != null &&
                                !NewMultiViewActivity.this.qrBitmap.isRecycled()) {
                            if (!NewMultiViewActivity.this.qrBitmap.isRecycled()) {
                                NewMultiViewActivity.this.qrBitmap = null;
                            }
                        }

                        NewMultiViewActivity.this.qrBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);

                        // Each module set in the matrix becomes a black pixel and each clear one a
                        // white pixel.
                        for (int x = 0; x < 200; ++x) {
                            for (int y = 0; y < 200; ++y) {
                                if (matrix.get(x, y)) {
                                    NewMultiViewActivity.this.qrBitmap.setPixel(x, y, Color.BLACK);
                                } else {
                                    NewMultiViewActivity.this.qrBitmap.setPixel(x, y, Color.WHITE);
                                }
                            }
                        }

                        View dialogView = NewMultiViewActivity.this.getLayoutInflater().inflate(R.layout.dialog_corner, null);
                        ImageView qrCodeImage = (ImageView) dialogView.findViewById(R.id.imgView);
                        qrCodeImage.setImageBitmap(NewMultiViewActivity.this.qrBitmap);
                        // The QR dialog closes when the user touches outside it. If encoding
                        // fails, the stack trace is printed and no dialog appears.
                        Dialog dialog = new QrCodeDialog(NewMultiViewActivity.this, dialogView, R.style.dialog_corner);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    /**
     * Touch-down schedules the long-press task after 660 ms and records the pressed camera.
     * Lifting the finger before the task has run cancels it, as does ACTION_CANCEL. Returning
     * false lets the click listener still receive the tap.
     */
    public class CameraItemTouchListener implements View.OnTouchListener {
        private CameraDevice device;
        private CameraInfo info;

        public CameraItemTouchListener(CameraDevice device, CameraInfo info) {
            this.device = device;
            this.info = info;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Each press starts fresh: the long-press flag is cleared, row clicks are enabled
                // and the pressed camera is recorded before the task is scheduled.
                case MotionEvent.ACTION_DOWN:
                    NewMultiViewActivity.this.isLongPressing = false;
                    NewMultiViewActivity.this.isItemPressEnabled = true;
                    NewMultiViewActivity.this.pressedUid = this.device.getUID();
                    NewMultiViewActivity.this.pressedUuid = this.device.getUUID();
                    NewMultiViewActivity.this.taskHandler.postDelayed(NewMultiViewActivity.this.longPressTask, 660L);
                    break;
                case MotionEvent.ACTION_UP:
                    // If isLongPressing is still false the pending task is removed; if it is true,
                    // it is reset for the next press.
                    if (!NewMultiViewActivity.this.isLongPressing) {
                        NewMultiViewActivity.this.cancelLongPressTask();
                    } else {
                        NewMultiViewActivity.this.isLongPressing = false;
                    }
                    break;
                // Moving the finger leaves the long-press task scheduled.
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    NewMultiViewActivity.this.cancelLongPressTask();
            }

            return false;
        }
    }

    /**
     * Row callback that holds the row's index, view, info and device for the thumbnail loader.
     */
    class CameraStreamCallback implements FrameCallback {
        private CameraDevice device;
        private int index;
        CameraInfo info;
        View view;

        public CameraStreamCallback(int index, View view,
                                    CameraInfo info, CameraDevice device) {
            this.view = view;
            this.info = info;
            this.index = index;
            this.device = device;
        }

        @Override
        public void onFrameUpdate(int avChannel, Bitmap bmp) {
            // fisheye devices get a longer delay before the thumbnail is reloaded
            int delay = 0;
            if (this.info != null && this.info.devType == 3) {
                delay = 1500;
            }

            // A delay of 0 still runs the loader on a later turn of the handler's queue, never
            // inside this call.
            NewMultiViewActivity.this.taskHandler.postDelayed(new ThumbnailLoaderRunnable(this), delay);
        }
    }
}
