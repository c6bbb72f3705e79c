/*
 * Base activity that sets up the peer-to-peer camera stack and loads saved camera devices into
 * static lists shared with other screens. onCreate sets session and wake-up options and the master
 * region, creates the message handler, and reloads up to 16 device rows from the local database.
 * It then initialises the P2P service, but only when the privacy flag is set and the stored
 * version matches, and finally sets up crash reporting. onResume applies the same check before
 * initialising the camera library. onStart and onStop flip a foreground flag on the database
 * class, and onDestroy disconnects every device and uninitialises the IOTC layer.
 */
package com.tutk.kalay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;
import com.tutk.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 初始化
 */
public class InitCamActivity extends FragmentActivity {
    /**
     * loadDevices adds to devices and cameraList in step, one pair per database row, so the same
     * index refers to the same camera in both lists.
     */
    public static List<CameraDevice> devices = new ArrayList<>();
    /**
     * Single calls on this list are synchronized, but iterating over it still needs a lock on the
     * list.
     */
    public static List<CameraInfo> cameraList = Collections.synchronizedList(new ArrayList<CameraInfo>());
    /**
     * Holds one entry per uid, only for devices of type 2.
     */
    public static ArrayList<DeviceEntry> deviceNameList = new ArrayList<DeviceEntry>();

    public static long lastUpdateTime = 0;
    public static boolean enabled = true;
    public static boolean loading = false;
    public static int state = 0;

    public static String licenseKey = "YOUR_TUTK_LICENSE_KEY";
    /**
     * 适配器
     */
    DeviceListAdapter deviceAdapter;
    /**
     * 接收用户摄像头响应后执行更新操作
     */
    Handler handler = null;
    private final int refreshInterval = 100;
    private Runnable refreshTask;
    private InterfaceCtrl.SimpleIRegisterIOTCListener ioCtrlListener;
    /**
     * 接收数据处理
     */
    private MessageHandler.HandlerCallback messageListener;

    {
        // The instance initializer builds these objects at construction, so onCreate can pass the
        // message callback to the handler.
        refreshTask = new CameraListRefresher(this);
        ioCtrlListener = new CameraIOCtrlListener(this);

        messageListener = new InitMessageHandler(this);
    }

    /**
     * 加载摄像头设备
     */
    private void loadDevices(boolean clear) {
        // With false nothing is loaded and onDataLoaded is not called; reloadDevices always passes
        // true.
        if (clear) {
            //清空ArrayList，
            devices.clear();
            cameraList.clear();
            deviceNameList.clear();

            SQLiteDatabase db = new CameraDatabase(this)
                    .getDatabase();
            // Rows are ordered by _id and capped at 16 by appending LIMIT to the order-by string.
            Cursor c = db
                    .query("device",
                            new String[]{"_id",
                                    "dev_nickname",
                                    "dev_uid",
                                    "dev_name",
                                    "dev_pwd",
                                    "view_acc",
                                    "view_pwd",
                                    "event_notification",
                                    "camera_channel",
                                    "snapshot",
                                    "ask_format_sdcard",
                                    "audioformat",
                                    "dev_type",
                                    "debug_mode",
                                    "notification_mode"},
                            null, null, null, null, "_id"
                                    + " LIMIT 16");
            // Columns are read by their position in the projection above, so reordering the
            // projection means changing every index here.
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String dev_nickname = c.getString(1);
                String dev_uid = c.getString(2);
                String dev_view_account = c.getString(5);
                String dev_view_password = c.getString(6);
                int event_notification = c.getInt(7);
                int channel = c.getInt(8);
                byte[] snapshotBytes = c.getBlob(9);
                int askFormatSdcard = c.getInt(10);
                int audioFormat = c.getInt(11);
                int devType = c.getInt(12);
                int debugMode = c.getInt(13);
                int notificationMode = c.getInt(14);
                AppLog.log("InitCamActivity", " audioformat = " + audioFormat + " devicetype = " + devType);
                Bitmap snapshot = null;
                // A null or empty blob leaves the snapshot null instead of decoding it.
                if (snapshotBytes != null && snapshotBytes.length > 0)
                    snapshot = CameraDatabase.toBitmap(snapshotBytes);

                CameraDevice device = new CameraDevice(dev_nickname, dev_uid, dev_view_account, dev_view_password);

                // The camera info takes the device's UUID, which ties the pair together, plus an
                // empty string and 0 for two values not read from the table.
                CameraInfo ci = new CameraInfo(id, device.getUUID(), dev_nickname,
                        dev_uid, dev_view_account, dev_view_password, "",
                        event_notification, channel, snapshot,
                        audioFormat, devType, debugMode, notificationMode, 0);
                // Only the stored value 1 gives true; 0 or any other value gives false.
                ci.askFormatSdcard = (askFormatSdcard == 1) ? true : false;
                cameraList.add(ci);
                Log.i("--InitCam 初始化--", dev_nickname + "--" + dev_uid);
                // Every loaded device starts with connect state 1 before it is added to the list.
                device.connectState = 1;
                devices.add(device);

                // 设备名集合
                if (devType == 2) {
                    // An entry with the same uid is removed before the new one is added, so a uid
                    // repeated in the rows keeps a single entry.
                    for (int i = 0; i < deviceNameList.size(); i++) {
                        if (dev_uid.equals(deviceNameList.get(i).uid)) {
                            deviceNameList.remove(i);
                            break;
                        }
                    }
                    deviceNameList.add(new DeviceEntry(dev_uid));
                }
            }
            // The cursor and database are closed before the hook runs, so onDataLoaded sees the
            // lists already filled.
            c.close();
            db.close();

            this.onDataLoaded();
        }
    }

    private void reloadDevices() {
        loadDevices(true);
    }

    private void initCrashReport() {

        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = ActivityHelper.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are uploaded only from the process whose name equals the package name, or when
        // the process name cannot be found.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
        Log.e("InitCamActivity", "---CrashReportInfo----CrashReport.initCrashReport");
    }

    public void initCamera() {
        long currentVersion = AppUtils.getVersionCode(this);
        long pref_version = (Long) SharedPreferenceUtils.getPreference(this, NewMultiViewActivity.VERSION_CODE_PREF_KEY, 0L);

        boolean alreadyShowed = (Boolean) SharedPreferenceUtils.getPreference(this, NewMultiViewActivity.PRIVACY_PREF_KEY, false);

        // Missing preferences default to version 0 and not shown, so nothing is initialised until
        // both are stored with the current version code.
        if (alreadyShowed && pref_version == currentVersion) {
            Camera.init(this);
        }
    }

    /**
     * Getter method for property <tt>iOCtrlListener</tt>.
     *
     * @return property value of iOCtrlListener
     */
    public InterfaceCtrl.SimpleIRegisterIOTCListener getIOCtrlListener() {
        return ioCtrlListener;
    }

    public void initP2pService() {
        long currentVersion = AppUtils.getVersionCode(this);
        long pref_version = (Long) SharedPreferenceUtils.getPreference(this, NewMultiViewActivity.VERSION_CODE_PREF_KEY, 0L);

        boolean alreadyShowed = (Boolean) SharedPreferenceUtils.getPreference(this, NewMultiViewActivity.PRIVACY_PREF_KEY, false);

        // This is the same gate as initCamera: it is skipped until the privacy flag is true and
        // the stored version equals the current one.
        if (alreadyShowed && pref_version == currentVersion) {
            P2pInitializer.init(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These IOTC options are set before the devices are loaded and the P2P service is
        // initialised.
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20);
        IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);
        int ret = Camera.TK_setMasterRegion(0);
        Log.i("InitCamActivity", "设置P2P分区分流, result = " + ret);

        // The handler is created before reloadDevices, so it already exists when loading and the
        // data hook run.
        handler = new MessageHandler<>(messageListener);

        reloadDevices();

        //初始化TK_init
        initP2pService();
        initCrashReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // foregroundState is 1 only between onStart and onStop, and onDestroy also sets it to 0.
        CameraDatabase.foregroundState = 0;
        releaseCameras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCamera();
    }

    @Override
    protected void onStart() {
        CameraDatabase.foregroundState = 1;
        super.onStart();
    }

    @Override
    protected void onStop() {
        CameraDatabase.foregroundState = 0;
        super.onStop();
    }

    /**
     * Maps an event type code to its label. Code 4 and any other unlisted code give an empty
     * string, and isCompleted is not read.
     */
    public static final String getEventTypeText(Context c, int eventType, boolean isCompleted) {
        String text = "";

        switch (eventType) {
            case 0:
                text = c.getText(R.string.txtFullTimeRecording).toString();
                break;
            case 1:
                text = c.getText(R.string.evttype_motion_detection).toString();
                break;
            case 2:
                text = c.getText(R.string.evttype_video_lost).toString();
                break;
            case 3:
                text = c.getText(R.string.evttype_io_alarm).toString();
                break;
            case 5:
                text = c.getText(R.string.evttype_video_resume).toString();
                break;
            case 16:
                text = c.getText(R.string.evttype_expt_reboot).toString();
                break;
            case 17:
                text = c.getText(R.string.evttype_sd_fault).toString();
                break;
            default:
                break;
        }
        return text;
    }

    private void releaseCameras() {
        // Each device is disconnected and its listener removed before the IOTC layer is
        // uninitialised. The static lists themselves are left filled.
        for (CameraDevice device : devices) {
            device.TK_disconnect();
            device.TK_unregisterIOTCListener(ioCtrlListener);
        }
        System.out.println("kill process");
        Camera.TK_unInitIOTC();
    }

    /**
     * Called at the end of loadDevices. The other empty hooks below have no caller in this class.
     */
    protected void onDataLoaded() {
    }

    protected void onStateChanged(final boolean enabled) {
    }

    protected void onToggleChanged(final boolean enabled) {
    }

    protected void onStateMessageChanged(final boolean enabled, final String message) {
    }

    protected void onLoadingChanged(final boolean enabled) {

    }

    protected void onRefreshChanged(final boolean enabled) {
    }

    protected void onConnectionChanged(final boolean enabled) {
    }

    protected void onVisibilityChanged(final boolean enabled) {

    }

    protected void onDeviceChanged(CameraDevice device, CameraInfo info, byte[] data) {

    }

    protected void onDeviceDataReceived(CameraDevice device, CameraInfo info, byte[] data) {

    }

    protected void onDataReceived(byte[] data) {

    }
}
