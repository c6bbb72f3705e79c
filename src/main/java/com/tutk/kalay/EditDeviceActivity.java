/*
 * Settings screen for one device, picked by the dev_uuid and dev_uid extras. onCreate finds the
 * matching CameraInfo and CameraDevice in the shared InitCamActivity lists, registers an IOTC
 * listener on the device and builds the views. Clicks, switch changes, delayed tasks and handler
 * messages go to separate listener, runnable and callback objects that each receive this activity.
 * Child-screen results come back through onActivityResult, and the screen closes through
 * exitWithResult, onDeviceDeleted, or a FinishRunnable posted after a push-setting save.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.push.DeviceSettingsApi;
import com.tutk.onf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditDeviceActivity extends Activity implements QuestionDialog.ConnectRouterListener, DeviceSettingsApi.SettingsListener {

    final int timeoutMs = 20000;
    /**
     * Created in initViews, so cancelTimeout, handleStep, onActivityResult and onSetResult all
     * need onCreate to have run first.
     */
    Handler handler = null;
    /**
     * Entry from InitCamActivity.cameraList whose uuid and uid both match the extras; this screen
     * updates its nickName and pushEnabled in place.
     */
    CameraInfo device = null;
    /**
     * Static and public, so the list outlives this activity and is shared by every instance.
     */
    public static List<AVIOCTRLDEFs.SWifiAp> wifiApList = new ArrayList<>();

    /**
     * Request codes that onActivityResult dispatches on; REQUEST_CODE alone is package-visible.
     */
    static final int REQUEST_CODE = 0;
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_RECORDING = 2;
    private static final int REQUEST_EVENT = 3;

    /**
     * Result codes sent to the caller: CAM_DELETE from onDeviceDeleted, PWD_CHANGED from
     * exitWithResult when passwordChanged is set.
     */
    private static final int CAM_DELETE = 1;
    private static final int PWD_CHANGED = 5;

    public static final int STEP_REBOOT = 2;

    /**
     * Connection object for the same device from InitCamActivity.devices; it stays null when no
     * entry matches, and each use in this class checks for that.
     */
    CameraDevice camera = null;

    private String devUuid ;
    private String devUid ;
    private String viewPassword;
    String connStatus;

    LinearLayout touchLayout;
    private LinearLayout passwordLayout;
    private LinearLayout recordingLayout;
    LinearLayout eventLayout;
    private LinearLayout infoLayout;
    private LinearLayout reconnectLayout;
    private LinearLayout removeLayout;
    private LinearLayout debugLayout;
    private LinearLayout notificationLayout;
    private LinearLayout ringtoneLayout;
    private LinearLayout setWifiLayout;
    private LinearLayout syncLayout;
    private LinearLayout formatLayout;
    private RelativeLayout comboLayout;

    private Switch debugSwitch;
    private Switch notificationSwitch;
    private ImageView img;

    /**
     * Set from child-screen results; handleStep schedules a reconnect only while this is true.
     */
    private boolean needReconnect = false;

    String[] recordingModes;
    /**
     * Index into recordingModes; resetRecordingMode puts it back to -1 together with an empty
     * label.
     */
    int recordingMode = -1;
    int pendingPosition = -1;
    byte alarmLevel = -1;
    byte sensitivity = -1;
    byte volumeLevel = -1;
    byte brightness = -1;
    int videoQuality = -1;
    int streamType = -1;
    /**
     * Picks the result code in exitWithResult; handleStep sets it whenever it schedules a
     * reconnect, for example after a rename, not only after a password edit.
     */
    Boolean passwordChanged = false;

    TextView recordingText;
    private TextView eventText;
    private TextView changePwText;
    private TextView recordingModeText;
    private TextView infoTitleText;
    private TextView ringtoneTitleText;
    private boolean connecting = false;
    /**
     * Guards onSetResult: replies that arrive while this is false are ignored, and the first
     * accepted reply clears it, so a duplicate reply is dropped.
     */
    boolean awaitingSave = false;

    RelativeLayout loadingLayout;
    TextView progressText;

    private QuestionDialog activityCallback = null;
    /**
     * Removed from handler by cancelTimeout.
     */
    Runnable timeoutTask = new TimeoutRunnable(this);
    private EditDeviceActivity activity;

    private View.OnClickListener removeClick = new RemoveClickListener(this);

    private View.OnClickListener passwordClick = new PasswordClickListener(this);

    private View.OnClickListener recordingClick = new RecordingClickListener(this);

    private View.OnClickListener eventClick = new EventSettingsClickListener(this);

    private View.OnClickListener infoClick = new InfoClickListener(this);

    private View.OnClickListener ringtoneClick = new RingtoneClickListener(this);

    private View.OnClickListener setWifiClick = new SetWifiClickListener(this);

    private View.OnClickListener syncClick = new SyncClickListener(this);

    private View.OnClickListener formatClick = new FormatClickListener(this);

    /**
     * Routes child-screen results by request code; an unknown code changes nothing. A rename
     * (REQUEST_NAME) stores the new nickname, sets needReconnect and runs STEP_REBOOT, which posts
     * a reconnect and marks passwordChanged, so leaving later reports PWD_CHANGED.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_CODE, data is read before resultCode is checked.
        if(requestCode == REQUEST_CODE){
            Bundle b = data != null ? data.getExtras() : null;
            if (resultCode == RESULT_OK){
                needReconnect = b.getBoolean("need_reconnect");
            }
        }else if(requestCode == REQUEST_NAME) {
            if(resultCode == RESULT_OK) {
                String name = data.getStringExtra("new");
                needReconnect = true;
                device.nickName = name;
                handleStep(STEP_REBOOT);
            }
        }else if(requestCode == REQUEST_RECORDING) {
            if(resultCode == RESULT_OK) {
                // The mode defaults to 0 when the extra is absent, and it must be a valid index
                // into recordingModes, whose array initViews picks by device type.
                recordingMode = data.getIntExtra("mode", 0);
                recordingText.setText(recordingModes[recordingMode]);
            }
        }else if (requestCode == REQUEST_EVENT && resultCode == RESULT_OK){
            needReconnect = true;
            // Even a zero delay defers RestartRunnable until the handler's next turn, after this
            // callback has returned.
            handler.postDelayed(new RestartRunnable(this),0);
        }
    }

    /**
     * Order matters here: the ids are read before the lookups, the lookups come before initViews
     * because it reads device, and initViews comes before the connection check because that check
     * uses the views it builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.titlebar);
        TextView titleText = (TextView) findViewById(R.id.bar_text);
        titleText.setText(this.getText(R.string.txtDeviceSetting));
        setContentView(R.layout.edit_device);

        // The extras bundle and both ids must be non-null, because the lookups call
        // equalsIgnoreCase on them.
        Bundle bundle = getIntent().getExtras();
        devUuid = bundle.getString("dev_uuid");
        devUid = bundle.getString("dev_uid");
        viewPassword = bundle.getString("view_pwd");
        connStatus = bundle.getString("conn_status");

        // Both ids compare case-insensitively, and the first match wins.
        for (CameraInfo cameraInfo : InitCamActivity.cameraList) {
            if (devUuid.equalsIgnoreCase(cameraInfo.uuid) &&
                    devUid.equalsIgnoreCase(cameraInfo.uid)) {
                device = cameraInfo;
                break;
            }
        }

        for (CameraDevice camera : InitCamActivity.devices) {
            if (devUuid.equalsIgnoreCase(camera.getUUID()) &&
                    devUid.equalsIgnoreCase(camera.getUID())) {
                this.camera = camera;
                // The listener registered here is removed on the back key (exitWithResult) and
                // at destroy.
                this.camera.TK_registerIOTCListener(iotcListener);
                break;
            }
        }

        initViews();
        if (device != null) {
            // The thumbnail path is the external storage root, then Thumbnail, then the uid with
            // .png; if the file exists but cannot be decoded, the image view keeps what the layout
            // gave it.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/" +"Thumbnail" + "/" + device.uid + ".png");
            if(file.exists()){
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bm != null) {
                    AppLog.debug("EditDeviceActivity", "mCamera3.iState.getState(ATTACH_IMAGE, bitmap);");
                    img.setBackground(new BitmapDrawable(bm));
                }
            }else {
                img.setImageResource(R.drawable.ic_logo_gray);
            }

        }

        // Settings are enabled only when both the session and channel 0 are connected; in that
        // case the current recording mode is requested and channel 0 display is stopped.
        if (camera != null && camera.TK_isSessionConnected() && camera.TK_isChannelConnected(0)) {
            setSettingsEnabled(true);
            resetRecordingMode();
            stopStreamingSession();
        }

        passwordLayout.setOnClickListener(passwordClick);
        recordingLayout.setOnClickListener(recordingClick);
        eventLayout.setOnClickListener(eventClick);
        infoLayout.setOnClickListener(infoClick);
        ringtoneLayout.setOnClickListener(ringtoneClick);
        removeLayout.setOnClickListener(removeClick);
        setWifiLayout.setOnClickListener(setWifiClick);
        syncLayout.setOnClickListener(syncClick);
        formatLayout.setOnClickListener(formatClick);
        touchLayout.setOnClickListener(new TouchLayoutClickListener(this));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null)
            camera.TK_unregisterIOTCListener(iotcListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs exitWithResult, which sets the result and finishes, before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume, making this activity the ConnectRouterListener held by
        // QuestionDialog.
        QuestionDialog.setListener(this);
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
     * Returns dev_uuid, dev_uid and PWDChange. The code is PWD_CHANGED when passwordChanged is
     * true, otherwise RESULT_CANCELED. The listener is unregistered here as well as in onDestroy.
     */
    private void exitWithResult() {
        if (camera != null)
            camera.TK_unregisterIOTCListener(iotcListener);
        Intent result = new Intent();
        Bundle b = new Bundle();
        b.putString("dev_uuid", devUuid);
        b.putString("dev_uid", devUid);
        b.putBoolean("PWDChange", passwordChanged);
        result.putExtras(b);
        if (passwordChanged) {
            setResult(PWD_CHANGED, result);
        } else
            setResult(RESULT_CANCELED, result);

        finish();
    }

    /**
     * handler must already exist; removing a task that is not queued has no effect.
     */
    final void cancelTimeout() {
        if (timeoutTask != null)
            handler.removeCallbacks(timeoutTask);
    }

    final void stopStreamingSession() {
        if (camera != null) {
            camera.TK_stopShow(0);
        }
    }

    /**
     * Clears the shown mode and asks the device for its current one; the label stays blank until
     * something sets it again.
     */
    private void resetRecordingMode() {
        recordingText.setText("");
        recordingMode = -1;
        if (camera != null) {
            camera.requestRecordingMode();
        }
    }

    /**
     * Creates handler and finds all views. It dereferences device, so the lookup in onCreate must
     * have found an entry. devType 1 shows the ringtone row and uses the door-phone recording
     * labels, devType 2 shows the notification row, and any other type hides both rows and uses
     * the camera labels.
     */
    private void initViews() {
        handler = new MessageHandler<>(messageCallback);
        img = (ImageView) findViewById(R.id.imgDev);
        touchLayout = (LinearLayout) findViewById(R.id.touch_layout);
        passwordLayout = (LinearLayout) findViewById(R.id.layoutPwd);
        recordingLayout = (LinearLayout) findViewById(R.id.layoutRecording);
        eventLayout = (LinearLayout) findViewById(R.id.layoutEvent);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        progressText = (TextView) findViewById(R.id.progress_txt);

        reconnectLayout = (LinearLayout) findViewById(R.id.layoutReconnect);
        removeLayout = (LinearLayout) findViewById(R.id.layoutRemove);
        comboLayout = (RelativeLayout) findViewById(R.id.layoutCombo);

        ringtoneLayout = (LinearLayout) findViewById(R.id.layoutRingtone);
        setWifiLayout = (LinearLayout) findViewById(R.id.layout_set_wifi);
        syncLayout = (LinearLayout) findViewById(R.id.layout_sync);
        formatLayout = (LinearLayout) findViewById(R.id.layout_format);
        if (device.devType == 1) {
            ringtoneLayout.setVisibility(View.VISIBLE);
        } else {
            ringtoneLayout.setVisibility(View.GONE);
        }

        notificationLayout = (LinearLayout) findViewById(R.id.layoutNotification);
        if (device.devType == 2) {
            notificationLayout.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        infoLayout = (LinearLayout) findViewById(R.id.layoutInfo);
        debugLayout = (LinearLayout) findViewById(R.id.layoutDebug);

        recordingText = (TextView) findViewById(R.id.tvRecording);
        eventText = (TextView) findViewById(R.id.tvEvent);
        changePwText = (TextView) findViewById(R.id.tvChangePw);
        recordingModeText = (TextView) findViewById(R.id.tvRecordingMode);
        infoTitleText = (TextView) findViewById(R.id.tvInfoTitle);
        ringtoneTitleText = (TextView) findViewById(R.id.tvRingtoneTitle);

        debugSwitch = (Switch) findViewById(R.id.swDebugMode);
        notificationSwitch = (Switch) findViewById(R.id.swNotificationMode);
        // Reflects the current AppLog.isDebug state when the screen opens.
        debugSwitch.setChecked(AppLog.isDebug);
        debugSwitch.setOnCheckedChangeListener(new DebugModeCheckedListener(this));

        // The switch mirrors pushEnabled, and only the value 1 counts as on.
        if (device.pushEnabled == 1) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        notificationSwitch.setOnClickListener(new NotificationSwitchClickListener(this));


        reconnectLayout.setEnabled(true);
        if (device.devType == 1) {
            recordingModes = getResources().getStringArray(R.array.recording_mode_doorphone);
        } else {
            recordingModes = getResources().getStringArray(R.array.recording_mode_cam);
        }
    }

    /**
     * Enables or disables the nine setting rows and labels together; state must be non-null, since
     * it is unboxed.
     */
    private void setSettingsEnabled(Boolean state) {
        AppLog.debug("EditDeviceActivity","setEnabledSettingView = "+ state);
        if (state) {
            passwordLayout.setEnabled(true);
            recordingLayout.setEnabled(true);
            eventLayout.setEnabled(true);
            infoLayout.setEnabled(true);
            changePwText.setEnabled(true);
            recordingModeText.setEnabled(true);
            recordingText.setEnabled(true);
            eventText.setEnabled(true);
            infoTitleText.setEnabled(true);
        } else {
            passwordLayout.setEnabled(false);
            recordingLayout.setEnabled(false);
            eventLayout.setEnabled(false);
            infoLayout.setEnabled(false);
            changePwText.setEnabled(false);
            recordingModeText.setEnabled(false);
            recordingText.setEnabled(false);
            eventText.setEnabled(false);
            infoTitleText.setEnabled(false);
        }
    }

    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new EditDeviceIOTCListener(this);

    /**
     * Only STEP_REBOOT is handled, and only while needReconnect is set: it posts ReconnectRunnable
     * with zero delay and sets passwordChanged, so leaving the screen reports PWD_CHANGED. Any
     * other step does nothing.
     */
    private void handleStep(int step) {
        switch (step) {
            case STEP_REBOOT:
                if(needReconnect){
                    handler.postDelayed(new ReconnectRunnable(this),0);
                    passwordChanged = true;
                }
                break;
        }
    }

    // Returns the bytes before the first NUL; an empty array when there is none.
    public byte[] trimNul(byte[] bytes) {
        int i = 0;
        for (i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0)
                break;
        }
        // Example: {65, 66, 0, 67} stops at i = 2 and returns {65, 66}; for {65, 66} the loop ends
        // with i = 2, equal to the length, so i is reset to 0.
        if (i >= bytes.length)
            i = 0;
        byte[] trimmed = new byte[i];
        System.arraycopy(bytes, 0, trimmed, 0, i);
        return trimmed;
    }

    private MessageHandler.HandlerCallback messageCallback = new EditDeviceHandlerCallback(this);

    /**
     * Broadcasts an intent with action deleteReceiver carrying the device's uuid and uid, returns
     * that same intent to the caller with CAM_DELETE, then finishes.
     */
    @Override
    public void onDeviceDeleted() {
        Log.i("testlog","\u53d1\u9001\u5220\u9664\u5e7f\u64ad\uff0cUID = " + device.uid);
        Bundle bundle = new Bundle();
        bundle.putString("dev_uuid", device.uuid);
        bundle.putString("dev_uid", device.uid);
        Intent intent = new Intent("deleteReceiver");
        intent.putExtras(bundle);
        sendBroadcast(intent);
        setResult(CAM_DELETE, intent);
        finish();
    }

    @Override
    public void cancel() {

    }

    /**
     * Handles the reply to a push-setting save. Success needs a non-empty reply that contains both
     * Success and 200, and then pushEnabled follows the switch. On failure pushEnabled is set
     * opposite to the switch, so the toggle is undone: switch on with a failed reply gives
     * pushEnabled 0, and the switch is turned back off. The value is stored through
     * CameraDatabase, and FinishRunnable is posted 1.5 s later.
     */
    @Override
    public void onSetResult(String json, int ret) {
        if (!awaitingSave)
            return;
        awaitingSave = false;
        if (!TextUtils.isEmpty(json) && json.contains("Success") && json.contains("200")) {
            progressText.setText(getText(R.string.tips_edit_camera_success));
            if (notificationSwitch.isChecked())
                device.pushEnabled = 1;
            else
                device.pushEnabled = 0;
        } else {
            progressText.setText(getText(R.string.tips_edit_camera_fail));
            if (notificationSwitch.isChecked())
                device.pushEnabled = 0;
            else
                device.pushEnabled = 1;
        }
        if (device.pushEnabled == 1) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        //刷新数据库，记录是否收到告警消息的状态
        CameraDatabase cameraDatabase = new CameraDatabase(EditDeviceActivity.this);
        cameraDatabase.updateDevice(device.dbId, device.uid, device.pushEnabled);
        handler.postDelayed(new FinishRunnable(this),1500);

    }
}
