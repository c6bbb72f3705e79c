/*
 * Drives one remote device over the IOTC and AV native APIs. A connect call starts a connect
 * thread and a keep-alive thread, then schedules a check eight seconds later; that check retries
 * once and then tears the attempt down. Each media channel is an AVChannel kept in the shared
 * channels list, and the start, show, sound and recording calls attach or stop that channel's
 * worker threads. Listener lists, session ids and counters live here, and those threads read them
 * through the protected getters. Static methods reference-count SDK initialisation, so each
 * successful init needs a matching uninit.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.view.TextureView;

import com.tutk.IOTC.camera.CameraMethod;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;
import com.tutk.utils.PermissionCheck;
import com.tutk.utils.SharedPreferenceUtils;
import com.tutk.utils.TaskScheduler;
import com.tutk.utils.TK_Listener;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Camera extends CameraMethod {
    public static final int AV_AUTH_PASSWORD = 0;
    public static final int AV_AUTH_TOKEN = 1;

    public static boolean isAVAPI3 = true;

    public static final int DEFAULT_AV_CHANNEL = 0;

    public static final int VIDEO_SUPPORT = 0x600000;//Bit 21 & 22
    /**
     * Keys into the app's preferences. TK_initIOTC(Context, String, TK_Listener) reads both, and
     * resets both after a failed fast-path init.
     */
    static String licenseKeyPref = "sp_license_key";          // 许可授权 key
    static String versionCodeKeyPref = "sp_version_code_key"; // App VersionCode key


    public static final int CONNECTION_STATE_NONE = 0;
    //开始连接
    public static final int CONNECTION_STATE_CONNECTING = 1;
    //连接成功
    public static final int CONNECTION_STATE_CONNECTED = 2;
    //丢失连接
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    //错误的连接密码
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    //超时
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    //不支持
    public static final int CONNECTION_STATE_UNSUPPORTED = 7;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
    //未授权
    public static final int CONNECTION_STATE_UNKNOWN_LICENSE = 9;
    //设备睡眠中
    public static final int CONNECTION_STATE_SLEEP = 10;
    //超过设备的最大连接数
    public static final int CONNECTION_STATE_DEVICE_MAX_SESSION = 11;
    //信号差
    public static final int CONNECTION_STATE_POOR_NETWORKSIGNA = 12;
    //错误的验证参数
    public static final int CONNECTION_STATE_WRONG_AUTH_KEY = 13;
    /**
     * Counts successful initSdk calls not yet matched by TK_unInitIOTC. The native libraries are
     * initialised when it leaves 0 and deinitialised when it returns to 0.
     */
    private static int initRefCount;
    public boolean mEnableDither;
    public boolean mZoom;
    /**
     * Pixel budget used by TK_setSnapshotByCurrentBitmap when it is given size 0, and always
     * passed by setSnapshotByCurrentBitmap.
     */
    public static final long DEFAULT_BITMAP_PIXELS = 1200000L;
    /**
     * Read by initSdk only when initRefCount is 0, so TK_setMaxCameraLimit must run before the
     * first init to have any effect. The default of 4 gives avInitialize an argument of 64.
     */
    private static int maxCameraLimit = 4;

    public enum StartStage {
        DEFAULT,
        READY,
        START
    }

    /**
     * Created on first use by the slow path of TK_initIOTC(Context, String, TK_Listener) and kept
     * for later calls.
     */
    private static ExecutorService initExecutor;
    /**
     * Shared by scheduleInitTimeout and cancelInitTimer. A cancelled Timer cannot schedule again,
     * so cancelInitTimer nulls it and the next schedule builds a fresh one.
     */
    private static Timer initTimer;

    /**
     * Uses a fixed timeout of 2000. Like TK_LanSearch, it is synchronized on the Camera class, so
     * overlapping searches run one after another.
     */
    public static synchronized st_LanSearchInfo[] SearchLAN() {
        return TK_LanSearch(2000);
    }

    public static synchronized st_LanSearchInfo[] TK_LanSearch(int timeout) {
        // Out-parameter for the native search. Its filled value is not used here; only the
        // returned array is.
        int[] size = new int[1];
        return IOTCAPIs.IOTC_Lan_Search(size, timeout);
    }

    public static String getIOTCamerVersion() {
        return TK_getIOTCameraVersion();
    }

    public static String TK_getIOTCameraVersion() {
        LogUtils.I("IOTCamera", "[getIOTCamerVersion]-IOTCamera version: " + "2.5.0.19");
        return "2.5.0.19";
    }

    public static synchronized int TK_initIOTC() {
        return TK_initIOTC("");
    }

    /**
     * Maps the int to a Region constant by comparing it with each getValue(). An int that matches
     * none of the four returns -1 without calling the native API.
     */
    public static int TK_setMasterRegion(int region) {
        if (region == Region.REGION_ALL.getValue()) {
            return IOTCAPIs.IOTC_Set_Master_Region(Region.REGION_ALL);
        }
        if (region == Region.REGION_CN.getValue()) {
            return IOTCAPIs.IOTC_Set_Master_Region(Region.REGION_CN);
        }
        if (region == Region.REGION_EU.getValue()) {
            return IOTCAPIs.IOTC_Set_Master_Region(Region.REGION_EU);
        }
        if (region == Region.REGION_US.getValue()) {
            return IOTCAPIs.IOTC_Set_Master_Region(Region.REGION_US);
        }
        return -1;
    }

    public static synchronized int init(Context context) {
        return TK_initIOTC("");
    }

    public static synchronized int init(Context context, String licensePackageName) {
        return TK_initIOTC(licensePackageName);
    }

    /**
     * Undoes one init; TK_unInitIOTC holds the reference-count logic.
     */
    public static synchronized int uninit() {
        return TK_unInitIOTC();
    }

    private InterfaceCtrl.SimpleIRegisterFrameInfoListener simpleFrameInfoListener;

    protected InterfaceCtrl.SimpleOnAudioListener getAudioListener() {
        return audioListener;
    }

    private InterfaceCtrl.SimpleOnAudioListener audioListener;


    private int connectionMode;

    /**
     * Each listener list is a synchronized list. Every register method checks contains before add,
     * so registering the same listener twice adds it once.
     */
    private volatile List<InterfaceCtrl.SimpleKYSDKListener> kysdkListeners = Collections.synchronizedList(new Vector<>());
    private volatile List<InterfaceCtrl.SimpleIRegisterVideoDataListener> simpleVideoDataListeners = Collections.synchronizedList(new Vector<>());
    private volatile List<InterfaceCtrl.SimpleIRegisterIOTCListener> simpleIotcListeners = Collections.synchronizedList(new Vector<>());

    private volatile List<InterfaceCtrl.SimpleIRegisterRDTListener> rdtListeners = Collections.synchronizedList(new Vector<>());

    private volatile List<InterfaceCtrl.OnDecoderYuvListener> yuvListeners = Collections.synchronizedList(new Vector<>());
    private volatile List<InterfaceCtrl.OnDisplayYuvListener> displayYuvListeners = Collections.synchronizedList(new Vector<>());

    private volatile List<InterfaceCtrl.OnDecoderRgbListener> rgbListeners = Collections.synchronizedList(new Vector<>());
    /**
     * Holds every AVChannel of this session. A synchronizedList guards single calls only, so walks
     * that must not break under a concurrent add or remove hold synchronized (channels).
     */
    private List<AVChannel> channels = Collections.synchronizedList(new Vector<>());
    private CameraListener cameraListener;
    private InterfaceCtrl.SimpleCameraListener simpleCameraListener;

    private OnAudioListener onAudioListener;
    private IRegisterFrameInfoListener registerFrameInfoListener;

    private volatile List<IRegisterVideoDataListener> mIRegisterVideoDataListeners = Collections.synchronizedList(new Vector<>());

    protected List<IRegisterIOTCListener> getIotcListeners() {
        return mIRegisterIOTCListeners;
    }

    protected int getSessionId() {
        return mSID;
    }

    protected int getSessionState() {
        return SessionState;
    }

    protected List<InterfaceCtrl.SimpleKYSDKListener> getKysdkListeners() {
        return kysdkListeners;
    }

    protected List<IRegisterVideoDataListener> getVideoDataListeners() {
        return mIRegisterVideoDataListeners;
    }

    protected Object getLock() {
        return lock;
    }

    protected int getDispFrmCount() {
        return _dispFrameCount;
    }

    protected int getUserCount() {
        return userCount;
    }

    protected int getPendingSid() {
        return pendingSid;
    }

    protected int getRecvFrmCount() {
        return _recvFrameCount;
    }

    protected boolean isAudioEnabled() {
        return audioEnabled;
    }

    protected boolean isVideoEnabled() {
        return videoEnabled;
    }

    private volatile List<IRegisterIOTCListener> mIRegisterIOTCListeners = Collections.synchronizedList(new Vector<>());
    private int userCount = 0;
    private int bufferSize = 100;

    private boolean firstFrame = true;
    private boolean noMonitor = false;
    private long ipCamStartTime;
    private String password;
    private AudioRecord audioRecord;
    private AcousticEchoCanceler echoCanceler;
    private AudioCapture audioCapture;
    private OnDecodeListener decodeListener;

    private InterfaceCtrl.SimpleOnDecodeListener simpleDecodeListener;

    /**
     * Frame counters changed through the setters and the increase methods. Volatile, so a read
     * from another thread sees the latest written value.
     */
    private volatile int _recvFrameCount;
    private volatile int _dispFrameCount;
    /**
     * Handle of the pending ReconnectTask. It is null while none is pending and while that task
     * itself is running.
     */
    private ScheduledFuture connectRunFuture;
    /**
     * Notified once by TK_disconnect. getLock hands it to code that waits on it, and that wait
     * ends on disconnect.
     */
    private final Object lock = new Object();


    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean enableAcousticEchoCanceler;


    private String account;
    private String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    /**
     * Created by startConnectThreads when null. ReconnectTask and TK_disconnect clear it after a
     * bounded join.
     */
    private ConnectThread connectThread = null;


    /**
     * Started by startConnectThreads or check. Stopped by stopcheck, by ReconnectTask's timeout
     * path and by TK_disconnect.
     */
    private KeepAliveThread keepAliveThread = null;


    /**
     * Is -1 outside a session, and TK_disconnect resets it to that. setSessionMode writes it;
     * getSessionMode and getSessionState read it.
     */
    private volatile int SessionState = -1;

    protected String getAccount() {
        return account;
    }

    /**
     * Returns the channel's bitmapDVR only while it exists and is not recycled. Otherwise, or when
     * no channel has this number, returns null.
     */
    public Bitmap getLastBitmap(int channel) {


        for (AVChannel avchannel : channels) {
            if (avchannel.getChannel() == channel) {
                if (avchannel.bitmapDVR != null && !avchannel.bitmapDVR.isRecycled()) {
                    return avchannel.bitmapDVR;
                }
            }
        }
        return null;
    }

    protected void unregisterHardSnapshot(int channel) {
        for (AVChannel avchannel : channels) {
            if (avchannel.getChannel() == channel) {
                avchannel.unregisterHardSnapshot();
                break;
            }
        }
    }

    protected void setAccount(String account) {
        this.account = account;
    }

    protected String getPassword() {
        return password;
    }

    protected void setPassword(String password) {
        this.password = password;
    }


    /**
     * A value of -1 means no session id. ReconnectTask treats mSID >= 0 as connected and
     * pendingSid < 0 as no attempt to wait for.
     */
    private volatile int pendingSid = -1;
    private volatile int mSID = -1;


    /**
     * Single-slot arrays handed out by reference through getResendFlags and getTalkResendFlags.
     * getbResend and getbTalkResend read slot 0, so a value stored there by the holder of the
     * array shows up here.
     */
    private volatile int[] bResend = new int[1];

    private volatile int[] bTalkResend = new int[1];


    /**
     * True from the moment ReconnectTask starts a retry until the following check. A second check
     * that still finds it true treats the attempt as timed out.
     */
    private boolean connecting = false;

    private final Object connectPendingLock = new Object();

    private CameraState state = new CameraState();

    /**
     * Null until TK_initRDT runs, and every other RDT call does nothing while it is null.
     */
    private RdtController rdtController = null;

    @Deprecated
    public void SetCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    protected void setUserCount(int useCount) {
        userCount = useCount;
    }

    protected IRegisterFrameInfoListener getFrameInfoListener() {
        return registerFrameInfoListener;
    }

    protected OnAudioListener getOnAudioListener() {
        return onAudioListener;
    }

    public boolean getNoMonitorFlag() {
        return noMonitor;
    }

    @Override
    public void TK_setOnDecodeListener(InterfaceCtrl.SimpleOnDecodeListener onDecodeListener) {
        this.simpleDecodeListener = onDecodeListener;
    }

    protected InterfaceCtrl.SimpleOnDecodeListener getSimpleDecodeListener() {
        return simpleDecodeListener;
    }

    public void setOnDecodeListener(OnDecodeListener onDecodeListener) {
        this.decodeListener = onDecodeListener;
    }

    protected OnDecodeListener getOnDecodeListener() {
        return decodeListener;
    }

    public void setNoMonitorFlag(boolean flag) {
        noMonitor = flag;
    }

    protected void setSessionMode(int sessionMode) {
        SessionState = sessionMode;
    }

    protected void setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
    }

    protected void setPendingSid(int pendingSid) {
        this.pendingSid = pendingSid;
    }

    protected void setSessionId(int mSID) {
        this.mSID = mSID;
    }

    protected void setRecvFrmCount(int recvCount) {
        _recvFrameCount = recvCount;
    }

    protected void setDispFrmCount(int dispCount) {
        _dispFrameCount = dispCount;
    }

    protected void setAudioEnabled(boolean audioEnable) {
        audioEnabled = audioEnable;
    }

    protected void setVideoEnabled(boolean videoEnable) {
        videoEnabled = videoEnable;
    }

    protected boolean isEchoCancelerEnabled() {
        return enableAcousticEchoCanceler;
    }

    protected void setEchoCanceler(AcousticEchoCanceler echoCanceler) {
        this.echoCanceler = echoCanceler;
    }

    protected AcousticEchoCanceler getEchoCanceler() {
        return echoCanceler;
    }

    protected void setAudioCapture(AudioCapture audioCapture) {
        this.audioCapture = audioCapture;
    }

    protected void setAudioRecord(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
    }

    protected CameraState getState() {
        return state;
    }

    protected AudioRecord getAudioRecord() {
        return audioRecord;
    }

    protected AudioCapture getAudioCapture() {
        return audioCapture;
    }

    protected CameraListener getCameraListener() {
        return cameraListener;
    }

    public int getSessionMode() {
        return SessionState;
    }

    public int getbTalkResend() {
        return bTalkResend[0];
    }

    public int getbResend() {
        return bResend[0];
    }

    public String getDevUid() {
        return devUid;
    }

    public List<AVChannel> getAVChannels() {
        return channels;
    }



    /**
     * Set by each connect call before the connect threads start.
     */
    private String devUid = "";


    public int getAudioInputCodecId(int channel) {
        return TK_getAudioInputCodecId(channel);
    }

    /**
     * 根据channel获取对应输出视频流的格式
     *
     * @param channel Channel
     */
    public int getVideoCodecId(int channel) {
        return TK_getVideoCodecId(channel);
    }

    /**
     * 根据channel获取输出音频流的格式
     *
     * @param channel Channel
     */
    public int getAudioOutputCodecId(int channel) {
        return TK_getAudioOutputCodecId(channel);
    }

    public long getChannelServiceType(int channel) {
        return TK_getServiceTypeOfChannel(channel);
    }

    public void setIsFirstFrame(boolean isFirstFrame) {
        firstFrame = isFirstFrame;
    }

    public int getRecvFrmPreSec() {
        return _recvFrameCount;
    }

    /**
     * A true argument resets the counter to 0; false adds one. getRecvFrmPreSec and
     * getRecvFrmCount read this same field.
     */
    public void increaseRecvFrmPreSec(boolean bZero) {
        if (bZero) {
            _recvFrameCount = 0;
        } else {
            ++_recvFrameCount;
        }
    }

    /**
     * Same reset-or-add pattern for the display counter, which getDispFrmPreSec and
     * getDispFrmCount read.
     */
    public void increaseDispFrmPreSec(boolean bZero) {
        if (bZero) {
            _dispFrameCount = 0;
        } else {
            ++_dispFrameCount;
        }
    }

    public int getDispFrmPreSec() {
        return _dispFrameCount;
    }

    public boolean getIsFirstFrame() {
        return firstFrame;
    }

    /**
     * Has the media scanner register the MP4 at savedPath in the MediaStore, so gallery apps can
     * list it.
     */
    public void setThumbnailPath(String savedPath, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{savedPath}, new String[]{"video/mp4"}, null);
    }

    public int getAVChannelCount() {
        return channels.size();
    }

    public long getIpCamStartTime() {
        return ipCamStartTime;
    }

    protected void setIpCamStartTime(long ipCamStartTime) {
        this.ipCamStartTime = ipCamStartTime;
    }

    /**
     * Records whatever channel sits at list index 0, regardless of its channel number, with a
     * limit of 3 * 60 * 1000 = 180000. Returns false when the list is empty.
     */
    public boolean startRecording(String savePath, boolean bAddSound) {
        boolean start = false;
        if (channels.size() > 0) {
            // The recorder's track size is taken from the channel's current video width and height
            // before recording starts.
            channels.get(0).mLocalRecording.setRecorderVideoTrack(channels.get(0).mVideoWidth, channels.get(0).mVideoHeight);
            int maxTime = 3 * 60 * 1000;
            start = channels.get(0).mLocalRecording.startRecording(channels.get(0).mVideoCodec, savePath, bAddSound, maxTime);
        }
        return start;
    }

    /**
     * Unlike the two-argument form, this looks the channel up by its number; the limit is the same
     * 180000.
     */
    public boolean startRecording(String savePath, boolean bAddSound, int channel) {
        return TK_startRecordingForChannel(savePath, bAddSound, channel, 3 * 60 * 1000);
    }

    /**
     * Same as startRecording(savePath, bAddSound), but it first tells the recorder to skip audio.
     * bAddSound is still passed through.
     */
    public boolean startRecordingWithoutAudio(String savePath, boolean bAddSound) {
        boolean start = false;
        if (channels.size() > 0) {
            channels.get(0).mLocalRecording.setSkipAudio();
            channels.get(0).mLocalRecording.setRecorderVideoTrack(channels.get(0).mVideoWidth, channels.get(0).mVideoHeight);
            int maxTime = 3 * 60 * 1000;
            start = channels.get(0).mLocalRecording.startRecording(channels.get(0).mVideoCodec, savePath, bAddSound, maxTime);
        }
        return start;
    }

    public boolean startRecordingWithoutAudio(String savePath, boolean bAddSound, int channel) {
        return TK_startRecordingWithoutAudio(savePath, bAddSound, channel, 3 * 60 * 1000);
    }

    /**
     * Returns null, after an error log, when no channel has this number.
     */
    protected LocalRecording getLocalRecording(int channel) {
        for (AVChannel av : channels) {
            if (av.getChannel() == channel) {
                return av.mLocalRecording;
            }
        }
        LogUtils.E("IOTCamera", "[getmLocalRecording]-return null");
        return null;
    }

    public boolean stopRecording(int channel) {
        return TK_stopRecording(channel);
    }

    /**
     * Attaches the snapshot callback to the first channel with this number.
     * TK_setSnapshotByCurrentBitmap saves nothing for a channel until this has happened.
     */
    protected void registerHardSnapshot(final IHardSnapshot snapshot, final int channel) {
        LogUtils.I("LiveViewNewActivity" , "registerHardSnapshot   channel:" + channel);
        for (AVChannel avChannel : channels) {
            if (avChannel.getChannel() == channel) {
                LogUtils.I("LiveViewNewActivity" , "avChannel.registerHardSnapshot   channel:" + channel);
                avChannel.registerHardSnapshot(snapshot);
                break;
            }
        }
    }

    /**
     * Synchronized on the Camera, and walks the list under the channels lock so that a channel
     * stopped meanwhile cannot break the walk.
     */
    protected synchronized void setTextureView(TextureView view, int channel) {
        LogUtils.I("VideoMonitor", "setTextureView channel = " + channel);
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    av.setTextureView(view);
                    break;
                }
            }
        }
    }

    /**
     * Names every init worker thread CheckThread, so those threads stand out in logs and thread
     * dumps.
     */
    public static class CheckThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("CheckThread");
            return t;
        }
    }

    /**
     * Runs eight seconds after startConnectThreads to judge the attempt. If connected, or with no
     * pending session id, it clears connecting. If not yet connecting, it stops the old connect
     * thread, sets connecting and calls startConnectThreads again, which schedules another check.
     * If already connecting, the retry failed as well, so it aborts the connect thread, stops the
     * keep-alive thread and clears connecting without scheduling more. Example: connect at 0 s
     * with no session at 8 s gives a retry; still no session at 16 s gives up.
     */
    private class ReconnectTask implements Runnable {

        @Override
        public void run() {
            LogUtils.I("IOTCamera", "reConnect---- getmSID: " + mSID + "  , getnGet_SID:" + pendingSid);
            // Cleared first so that the startConnectThreads call below schedules a new check.
            // Otherwise it would call cancel(true) on this running task and interrupt it.
            connectRunFuture = null;
            if (mSID >= 0 || pendingSid < 0) {
                connecting = false;
            } else {
                if (!connecting) {
                    // stopThread asks the thread to end, interrupt wakes it from a blocking wait,
                    // and join waits at most 300 ms so this task cannot hang on it.
                    if (connectThread != null) {
                        connectThread.stopThread();
                        try {
                            connectThread.interrupt();
                            connectThread.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectThread = null;
                    }
                    LogUtils.I("IOTCamera", "start reConnect---- ");
                    connecting=true;
                    startConnectThreads();
                } else {
                    //连接超时
                    LogUtils.I("IOTCamera", "reConnect---- TimeOut ");
                    if (connectThread != null) {
                        // Same stop, interrupt and join sequence, but through abortConnect, the
                        // same call TK_disconnect makes on the connect thread.
                        connectThread.abortConnect();
                        try {
                            connectThread.interrupt();
                            connectThread.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectThread = null;
                    }
                    if (keepAliveThread!= null) {
                        keepAliveThread.stopThread();
                        try {
                            keepAliveThread.interrupt();
                            keepAliveThread.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        keepAliveThread = null;
                    }
                    connecting=false;
                }
            }
        }
    }

    /**
     * Starts each thread only if it is absent, so calling connect again while one runs reuses it.
     * The check is always rescheduled: an existing future is cancelled and replaced, so
     * overlapping connects leave a single pending check eight seconds after the last call.
     */
    private void startConnectThreads() {
        if (connectThread == null) {
            connectThread = new ConnectThread(this);
            connectThread.start();
        }

        if (keepAliveThread == null) {
            keepAliveThread = new KeepAliveThread(this);
            keepAliveThread.start();
        }

        if (connectRunFuture == null) {
            LogUtils.I("IOTCamera", "reConnect---- ThreadPoolProxy.schedule");
            // 8秒后检查连接结果
            connectRunFuture = TaskScheduler.schedule(new ReconnectTask(), 8 * 1000);
        } else {
            LogUtils.I("IOTCamera", "reConnect----connectRunFuture!=null");
            connectRunFuture.cancel(true);
            connectRunFuture = TaskScheduler.schedule(new ReconnectTask(), 8 * 1000);
        }
    }

    protected int[] getResendFlags() {
        return bResend;
    }

    protected InterfaceCtrl.SimpleIRegisterFrameInfoListener getSimpleFrameInfoListener() {
        return simpleFrameInfoListener;
    }

    protected int[] getTalkResendFlags() {
        return bTalkResend;
    }

    protected List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleIotcListeners() {
        return simpleIotcListeners;
    }

    protected List<InterfaceCtrl.SimpleIRegisterVideoDataListener> getSimpleVideoDataListeners() {
        return simpleVideoDataListeners;
    }

    /**
     * Passes mSID as it is, even -1. TK_getFreeChannelCommand instead returns -1 itself when there
     * is no session or the API result is negative.
     */
    public int getFreeChannelCommand() {
        return IOTCAPIs.IOTC_Session_Get_Free_Channel(mSID);
    }

    public void setAudioInputCodecId(int channel, int audioCodec) {
        TK_setAudioInputCodecId(channel, audioCodec);
    }

    public void sendIOCtrl(int channel, int type, byte[] data) {
        TK_sendIOCtrlToChannel(channel, type, data);
    }

    public int getMSID() {
        return mSID;
    }

    /**
     * Does nothing until TK_initRDT has created the controller.
     */
    @Override
    public void TK_connectRDT(int channel)
    {
        if (null != rdtController)
        {
            rdtController.connectRdt(channel);
        }
    }

    /**
     * The stream start behind TK_connectRDT: starts the channel on the open session and returns
     * the session id, negative when there is none.
     */
    protected int startIpcamStream(int channel) {
        if (mSID >= 0) {
            TK_start(channel);
        }
        return mSID;
    }

    /**
     * Only takes effect before the first successful init, since initSdk reads it only while the
     * reference count is 0.
     */
    public static void TK_setMaxCameraLimit(int max) {
        maxCameraLimit = max;
    }

    /**
     * 初始化 RDT
     */
    @Override
    public void TK_initRDT()
    {
        // Each call replaces the controller, and every later RDT call in this class acts on the
        // newest one.
        rdtController = new RdtController(this);
        rdtController.initRdt();
    }

    @Override
    public void TK_exitRDT()
    {
        // Releases through the controller but keeps the reference, so later RDT calls still reach
        // the same object.
        if (null != rdtController)
        {
            rdtController.release();
        }
    }

    @Override
    public void TK_destroyRDT()
    {
        if (null != rdtController)
        {
            rdtController.destroyRdt();
        }
    }
    @Override
    public void TK_createRDT(int channel)
    {
        if (null != rdtController)
        {
            rdtController.createRdt(channel);
        }
    }
    @Override
    public void TK_createExitRDT()
    {
        if (null != rdtController) {
            rdtController.exitRdt();
        }
    }

    @Override
    public void TK_readRDT(String path)
    {
        if (null != rdtController)
        {
            rdtController.readRdt(path);
        }
    }

    @Override
    public void TK_downloadData(String filename, int size)
    {
        if (null != rdtController) {
            rdtController.downloadData(filename, size);
        }
    }

    @Override
    public void TK_writeRDT(byte[] buffer)
    {
        if (null != rdtController) {
            rdtController.writeRdt(buffer);
        }
    }

    /**
     * Only the first channel with this number is used. The buffer is dropped when that channel has
     * no audio decode thread or the buffer is null.
     */
    @Override
    public void TK_playAECAudio(byte[] buffer, int size, int channel, boolean channelLayout16_1) {
        for (AVChannel avChannel : channels) {
            if (channel != avChannel.getChannel()) {
                continue;
            }

            if (null != avChannel.threadDecodeAudio && buffer != null) {
                avChannel.threadDecodeAudio.playAecAudio(buffer, size, channelLayout16_1);
            }
            break;
        }
    }

    /**
     * Wraps the buffer in an AecAudioFrame that holds the caller's array itself, not a copy, and
     * queues it on the channel's AEC send thread. With no such thread (TK_startSendAudioChannel
     * starts one) or a null buffer, the data is dropped.
     */
    @Override
    public void TK_sendAecAudio(int channel, byte[] buffer, int size, boolean flag) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (av.getChannel() == channel) {
                    if (av.mThreadSendAudioForAEC != null && buffer != null) {
                        AecAudioFrame frame = new AecAudioFrame();
                        frame.buffer = buffer;
                        frame.size = size;
                        av.mThreadSendAudioForAEC.addAudioFrame(frame);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts a keep-alive thread only if none exists. stopcheck ends it with the usual stop,
     * interrupt and 300 ms join.
     */
    public void check() {
        if (keepAliveThread == null) {
            keepAliveThread = new KeepAliveThread(this);
            keepAliveThread.start();
        }
    }

    public void stopcheck() {
        if (keepAliveThread != null) {
            keepAliveThread.stopThread();
            try {
                keepAliveThread.interrupt();
                keepAliveThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            keepAliveThread = null;
        }
    }

    /**
     * Tears down in order. Every channel's threads are stopped under the channels lock before the
     * list is cleared, and the pending reconnect check is cancelled. Next, the keep-alive and
     * connect threads are both told to stop before either is joined, so they wind down together.
     * The session is closed last, once those threads have been signalled and joined for up to 300
     * ms each.
     */
    @Override
    public void TK_disconnect() {
        LogUtils.I("IOTCamera", "---- disconnect -----");

        synchronized (channels) {
            for (AVChannel channel : channels) {
                stopChannel(channel);
            }
        }

        if (connectRunFuture != null) {
            connectRunFuture.cancel(true);
            connectRunFuture = null;
        }
        // A reconnect cut short here must not make the next connect's first check a timeout.
        connecting = false;

        channels.clear();
        // Wakes one thread, if any, that is blocked in wait on lock, the object handed out by
        // getLock.
        synchronized (lock) {
            lock.notify();
        }
        if (keepAliveThread != null)
            keepAliveThread.stopThread();
        if (connectThread != null)
            connectThread.abortConnect();
        if (keepAliveThread != null && keepAliveThread.isAlive()) {
            try {
                keepAliveThread.interrupt();
                keepAliveThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        keepAliveThread = null;

        if (connectThread != null && connectThread.isAlive()) {
            try {
                connectThread.interrupt();
                connectThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        connectThread = null;

        // Closed only when a session id exists. mSID then returns to -1, which
        // TK_isSessionConnected and TK_isChannelConnected read as not connected.
        if (mSID >= 0) {
            IOTCAPIs.IOTC_Session_Close(mSID);
            LogUtils.I("IOTCamera", "disconnect 3 IOTC_Session_Close(nSID = " + mSID + ")");
            mSID = -1;
        }


        SessionState = -1;
        System.gc();
    }

    /**
     * Empties the outgoing IOCtrl queue of every channel, walking the list under its lock.
     */
    public void TK_removeAllCmd() {
        LogUtils.I("IOTCamera", "removeAllCmd ");
        synchronized (channels) {
            for (AVChannel channel : channels) {
                channel.getIOCtrlQueue().removeAll();
            }
        }
    }

    public boolean isSessionConnected() {
        return TK_isSessionConnected();
    }

    /**
     * True only when the session is open and the matching channel has a non-negative AV index.
     * False when no channel has this number.
     */
    @Override
    public boolean TK_isChannelConnected(int channel) {
        synchronized (channels) {
            for (AVChannel avChannel : channels) {
                if (channel == avChannel.getChannel()) {
                    return mSID >= 0 && avChannel.getAVIndex() >= 0;
                }
            }
            return false;
        }
    }

    public boolean isChannelConnected(int channel) {
        return TK_isChannelConnected(channel);
    }

    @Override
    public boolean TK_isSessionConnected() {
        return mSID >= 0;
    }


    /**
     * Keeps whatever account, password and auth key were set earlier, stores the UID, then starts
     * the connect threads.
     */
    public void connect(String pUid) {
        devUid = pUid;
        startConnectThreads();
    }

    public void connect(String pUid, String licence) {
        devUid = pUid;
        startConnectThreads();
    }

    /**
     * Stores the view account, password and licence (as the auth key) first, then starts the same
     * threads as connect.
     */
    @Override
    public void TK_connect(String pUid, String viewAccount, String viewPassword, String licence) {
        setAccount(viewAccount);
        setPassword(viewPassword);
        setAuthKey(licence);

        devUid = pUid;
        startConnectThreads();

    }

    @Override
    public void TK_connect(String pUid, String viewAccount, String viewPassword) {
        LogUtils.I("IOTCamera", "TK_connect----");
        setAccount(viewAccount);
        setPassword(viewPassword);
        devUid = pUid;

        startConnectThreads();
    }

    public void disconnect() {
        TK_disconnect();
    }

    /**
     * Check and add happen inside one synchronized block on the list, so a listener is added once.
     * Returns true only when it was added by this call.
     */
    public boolean registerVideoDataListeners(IRegisterVideoDataListener videoDataListener) {
        synchronized (mIRegisterVideoDataListeners) {
            if (!mIRegisterVideoDataListeners.contains(videoDataListener)) {
                LogUtils.I("IOTCamera", "register videoData listener");
                return mIRegisterVideoDataListeners.add(videoDataListener);
            }
        }
        return false;
    }

    @Override
    public boolean TK_registerVideoDataListeners(InterfaceCtrl.SimpleIRegisterVideoDataListener videoDataListener) {
        synchronized (simpleVideoDataListeners) {
            if (!simpleVideoDataListeners.contains(videoDataListener)) {
                LogUtils.I("IOTCamera", "register videoData listener");
                return simpleVideoDataListeners.add(videoDataListener);
            }
        }
        return false;
    }

    /**
     * True only when the listener was present and has now been removed.
     */
    @Override
    public boolean TK_unregisterVideoDataListeners(InterfaceCtrl.SimpleIRegisterVideoDataListener videoDataListener) {
        synchronized (simpleVideoDataListeners) {
            if (simpleVideoDataListeners.contains(videoDataListener)) {
                LogUtils.I("IOTCamera", "unregister videoData listener");
                return simpleVideoDataListeners.remove(videoDataListener);
            }
        }
        return false;
    }

    public boolean unregisterVideoDataListeners(IRegisterVideoDataListener videoDataListener) {
        synchronized (mIRegisterVideoDataListeners) {
            if (mIRegisterVideoDataListeners.contains(videoDataListener)) {
                LogUtils.I("IOTCamera", "unregister videoData listener");
                return mIRegisterVideoDataListeners.remove(videoDataListener);
            }
        }
        return false;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener iotcListener) {
        synchronized (mIRegisterIOTCListeners) {
            if (!mIRegisterIOTCListeners.contains(iotcListener)) {
                LogUtils.I("IOTCamera", "register IOTC listener");
                return mIRegisterIOTCListeners.add(iotcListener);
            }
        }
        return false;
    }

    @Override
    public boolean TK_registerIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener) {
        synchronized (simpleIotcListeners) {
            if (!simpleIotcListeners.contains(iotcListener)) {
                LogUtils.I("IOTCamera", "register IOTC listener");
                return simpleIotcListeners.add(iotcListener);
            }
        }
        return false;
    }

    @Override
    public boolean TK_unregisterIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener) {
        synchronized (simpleIotcListeners) {
            if (simpleIotcListeners.contains(iotcListener)) {
                LogUtils.I("IOTCamera", "unregister IOTC listener");
                return simpleIotcListeners.remove(iotcListener);
            }
        }
        return false;
    }

    @Override
    public boolean TK_registerKYSDKListeners(InterfaceCtrl.SimpleKYSDKListener kysdkListener) {
        synchronized (kysdkListeners) {
            if (!kysdkListeners.contains(kysdkListener)) {
                LogUtils.I("IOTCamera", "register TK_registerKYSDKListeners");
                return kysdkListeners.add(kysdkListener);
            }
        }
        return false;
    }
    @Override
    public boolean TK_unregisterKYSDKListeners(InterfaceCtrl.SimpleKYSDKListener kysdkListener) {
        synchronized (kysdkListeners) {
            if (kysdkListeners.contains(kysdkListener)) {
                LogUtils.I("IOTCamera", "unregister TK_registerKYSDKListeners");
                return kysdkListeners.remove(kysdkListener);
            }
        }
        return false;
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener iotcListener) {
        synchronized (mIRegisterIOTCListeners) {
            if (mIRegisterIOTCListeners.contains(iotcListener)) {
                LogUtils.I("IOTCamera", "unregister IOTC listener");
                return mIRegisterIOTCListeners.remove(iotcListener);
            }
        }
        return false;
    }

    /**
     * The contains check refuses duplicates; false means the listener was already registered.
     */
    @Override
    public boolean TK_registerRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener rdtListener) {
        if (!rdtListeners.contains(rdtListener)) {
            LogUtils.E("IOTCamera", "register RDT listener：" +  rdtListener);
            return rdtListeners.add(rdtListener);
        }
        return false;
    }

    @Override
    public boolean TK_unRegisterRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener rdtListener) {
        if (rdtListeners.contains(rdtListener)) {
            LogUtils.E("IOTCamera", "unregister RDT listener：" + rdtListener);
            return rdtListeners.remove(rdtListener);
        }
        return false;
    }

    public void removeAllCmd() {
        LogUtils.I("IOTCamera", "removeAllCmd ");
        TK_removeAllCmd();
    }

    /**
     * Enqueues on every channel with this number, not only the first. With no match, the command
     * is dropped.
     */
    @Override
    public void TK_sendIOCtrlToChannel(int channel, int type, byte[] data) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (channel == av.getChannel()) {
                    av.getIOCtrlQueue().enqueue(channel, type, data);
                }
            }
        }
    }

    /**
     * avChannel defaults to 0.
     */
    @Override
    public void TK_start(int channel) {
        TK_start(channel, 0);
    }

    @Override
    public void TK_start(int channel, int avChannel) {
        startChannel(channel, avChannel);
    }

    /**
     * Finds the channel by number. A new AVChannel is added to the list and gets all three control
     * threads. An existing one only gets the threads whose fields are currently null, so repeated
     * calls start nothing twice.
     */
    protected void startChannel(int channel, int avChannel) {
        AVChannel av = null;
        synchronized (channels) {
            for (AVChannel ch : channels) {
                if (ch.getChannel() == channel) {
                    av = ch;
                    break;
                }
            }
        }
        if (av == null) {
            av = new AVChannel(channel);
            channels.add(av);
            // avChannel is handed only to the device start thread. The IOCtrl threads get just the
            // AVChannel and this Camera.
            av.threadStartDev = new DeviceStartThread(av, this, avChannel);
            av.threadStartDev.start();
            av.threadRecvIOCtrl = new IOCtrlRecvThread(av, this);
            av.threadRecvIOCtrl.start();
            av.threadSendIOCtrl = new IOCtrlSender(av, this);
            av.threadSendIOCtrl.start();
        } else {
            if (av.threadStartDev == null) {
                av.threadStartDev = new DeviceStartThread(av, this, avChannel);
                av.threadStartDev.start();
            }
            if (av.threadRecvIOCtrl == null) {
                av.threadRecvIOCtrl = new IOCtrlRecvThread(av, this);
                av.threadRecvIOCtrl.start();
            }
            if (av.threadSendIOCtrl == null) {
                av.threadSendIOCtrl = new IOCtrlSender(av, this);
                av.threadSendIOCtrl.start();
            }
        }
    }

    /**
     * The same as startChannel, but it first stores the view account and password and builds
     * DeviceStartThread without the avChannel argument.
     */
    protected void startChannelWithLogin(int channel, int avChannel, String viewAccount, String viewPassword) {
        setAccount(viewAccount);
        setPassword(viewPassword);
        AVChannel av = null;
        synchronized (channels) {
            for (AVChannel ch : channels) {
                if (ch.getChannel() == channel) {
                    av = ch;
                    break;
                }
            }
        }
        if (av == null) {
            av = new AVChannel(channel);
            channels.add(av);
            av.threadStartDev = new DeviceStartThread(av, this);
            av.threadStartDev.start();
            av.threadRecvIOCtrl = new IOCtrlRecvThread(av, this);
            av.threadRecvIOCtrl.start();
            av.threadSendIOCtrl = new IOCtrlSender(av, this);
            av.threadSendIOCtrl.start();
        } else {
            if (av.threadStartDev == null) {
                av.threadStartDev = new DeviceStartThread(av, this);
                av.threadStartDev.start();
            }
            if (av.threadRecvIOCtrl == null) {
                av.threadRecvIOCtrl = new IOCtrlRecvThread(av, this);
                av.threadRecvIOCtrl.start();
            }
            if (av.threadSendIOCtrl == null) {
                av.threadSendIOCtrl = new IOCtrlSender(av, this);
                av.threadSendIOCtrl.start();
            }
        }
    }

    /**
     * Stops the channel's threads and removes it from the list within one lock hold, so walks that
     * hold the lock never see a half-stopped channel.
     */
    @Override
    public void TK_stop(int channel) {
        synchronized (channels) {
            int index = -1;
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (av.getChannel() == channel) {
                    stopChannel(av);
                    index = i;
                    break;
                }
            }
            // index stays -1 when nothing matched, and the list is then left unchanged.
            if (index >= 0) {
                channels.remove(index);
                LogUtils.E("IOTCamera", "[TK_stop]-remove channel = " + index);
            }
        }
    }

    public void stop(int channel) {
        TK_stop(channel);
    }

    /**
     * Only one frame-info listener is kept; a new call replaces the previous one, and
     * unRegisterFrameInfoListener clears it.
     */
    public void registerFrameInfoListener(IRegisterFrameInfoListener frameInfoListener) {
        registerFrameInfoListener = frameInfoListener;
    }

    /**
     * Only one audio listener of this kind is kept; each call overwrites it.
     */
    public void registerAudioListener(OnAudioListener audioListener) {
        this.onAudioListener = audioListener;
    }

    @Override
    public void TK_registerAudioListener(InterfaceCtrl.SimpleOnAudioListener listener) {
        audioListener = listener;
    }

    /**
     * Uses the channel number as avChannel too, and stores the view account and password before
     * starting.
     */
    public void start(int channel, String viewAccount, String viewPassword) {
        startChannelWithLogin(channel, channel, viewAccount, viewPassword);
    }

    public void startShow(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame) {
        startShowThreads(channel, clearBuffer, runSoftwareDecode, isDropFrame, false, false);
    }

    /**
     * Starts a frame-only receive thread once per channel. A call while it runs changes nothing,
     * including clearBuffer.
     */
    @Override
    public void TK_startRecvFrame(int channel, boolean clearBuffer) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    if (av.threadOnlyRecvVideoFrame == null) {
                        av.threadOnlyRecvVideoFrame = new VideoFrameRecvThread(av, clearBuffer, this);
                        LogUtils.I("IOTCamera", "Start Thread 'Software' Receive Video.");
                        av.threadOnlyRecvVideoFrame.start();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void TK_stopRecvFrame(int channel) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    if (av.threadOnlyRecvVideoFrame != null) {
                        av.threadOnlyRecvVideoFrame.stopThread();
                        try {
                            av.threadOnlyRecvVideoFrame.interrupt();
                            av.threadOnlyRecvVideoFrame.join(300);
                            LogUtils.I("IOTCamera", "Stop Thread  Only Receive Video.");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        av.threadOnlyRecvVideoFrame = null;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts the audio-only receive thread once per channel. TK_stopRecvAudio ends it with the
     * usual stop, interrupt and 300 ms join.
     */
    @Override
    public void TK_startRecvAudio(int channel) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (channel == av.getChannel()) {
                    if (av.threadOnlyRecvAudioData == null) {
                        av.threadOnlyRecvAudioData = new AudioDataRecvThread(av, this);
                        av.threadOnlyRecvAudioData.start();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void TK_stopRecvAudio(int channel) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (channel == av.getChannel()) {
                    if (av.threadOnlyRecvAudioData != null) {
                        av.threadOnlyRecvAudioData.stopThread();
                        try {
                            av.threadOnlyRecvAudioData.interrupt();
                            av.threadOnlyRecvAudioData.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        av.threadOnlyRecvAudioData = null;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears the channel's audio queue on every call but starts the AEC send thread only once.
     * TK_sendAecAudio feeds that thread.
     */
    @Override
    public void TK_startSendAudioChannel(int channel) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (av.getChannel() == channel) {
                    av.AudioFrameQueue.clear();
                    if (av.mThreadSendAudioForAEC == null) {
                        av.mThreadSendAudioForAEC = new AecAudioSendThread(av, this);
                        av.mThreadSendAudioForAEC.start();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void TK_stopSendAudioChannel(int channel) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (av.getChannel() == channel) {
                    if (av.mThreadSendAudioForAEC != null) {
                        av.mThreadSendAudioForAEC.stopThread();
                        try {
                            av.mThreadSendAudioForAEC.interrupt();
                            av.mThreadSendAudioForAEC.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        av.mThreadSendAudioForAEC = null;
                    }
                    break;
                }
            }
        }
    }

    /**
     * With no display receive thread running (neither hardware nor software), enable starts and
     * disable stops a standalone frame receive thread that clears its buffer. When a display
     * thread runs, the flag is handed to the channel through setOutputFrameData instead.
     */
    @Override
    public void TK_setOutputFrameData(int channel, boolean enable) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    if (av.threadRecvVideo == null && av.threadMediaCodecRecvVideo == null) {
                        if (enable) {
                            if (av.threadOnlyRecvVideoFrame == null) {
                                av.threadOnlyRecvVideoFrame = new VideoFrameRecvThread(av, true, this);
                                LogUtils.I("IOTCamera", "Start Thread 'Software' Receive Video.");
                                av.threadOnlyRecvVideoFrame.start();
                            }
                        } else {
                            if (av.threadOnlyRecvVideoFrame != null) {
                                av.threadOnlyRecvVideoFrame.stopThread();
                                try {
                                    av.threadOnlyRecvVideoFrame.interrupt();
                                    av.threadOnlyRecvVideoFrame.join(300);
                                    LogUtils.I("IOTCamera", "Stop Thread  Only Receive Video.");
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                av.threadOnlyRecvVideoFrame = null;
                            }
                        }
                    } else {
                        av.setOutputFrameData(enable);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Enable starts the audio receive thread if it is missing. Disable stops it only while the
     * channel is not listening, because TK_startSoundToPhone plays from this same thread. The flag
     * reaches the channel in every case.
     */
    @Override
    public void TK_setOutputAudioData(int channel, boolean enable) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    if (enable) {
                        if (av.threadRecvAudio == null) {
                            av.threadRecvAudio = new AudioRecvThread(av, this);
                            av.threadRecvAudio.start();
                        }
                    } else if (!av.isListening() && av.threadRecvAudio != null) {
                        av.threadRecvAudio.stopThread();
                        try {
                            av.threadRecvAudio.interrupt();
                            av.threadRecvAudio.join(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        av.threadRecvAudio = null;
                    }
                    av.setOutputAudioData(enable);
                    break;
                }
            }
        }
    }

    /**
     * Only sets the path and the flag on the channel; nothing is saved during this call.
     */
    @Override
    public void TK_setSnapshot(int channel, String pCapPicFilePath) {
        for (AVChannel av : channels) {
            if (av.getChannel() == channel) {
                av.snapPath = pCapPicFilePath;
                av.isSnapshot = true;
                break;
            }
        }
    }

    /**
     * Needs a registered hard snapshot and a known video size, with width and height both above 0.
     * A size of 0 means DEFAULT_BITMAP_PIXELS. Example: size 0 on a 1920x1080 channel calls
     * hardSnapshot(path, 1200000, 1920, 1080). Returns false when no channel matches or either
     * need is unmet.
     */
    @Override
    public boolean TK_setSnapshotByCurrentBitmap(int channel, String pCapPicFilePath, long size) {
        boolean saved = false;
        LogUtils.I("IOTCamera", "[TK_setSnapshotByCurrentBitmap]-channel = " + channel + ", size = " + channels.size());
        for (AVChannel av : channels) {
            if (av.getChannel() == channel) {
                if (null != av.mIHardSnapshot && av.mVideoWidth > 0 && av.mVideoHeight > 0) {
                    LogUtils.I("IOTCamera", "[TK_setSnapshotByCurrentBitmap]-截图, channel:" + channel + "     null != av.mIHardSnapshot   av.mVideoWidth:" + av.mVideoWidth + "    av.mVideoHeight:" + av.mVideoHeight);
                    if (size == 0) {
                        saved = av.mIHardSnapshot.hardSnapshot(pCapPicFilePath, DEFAULT_BITMAP_PIXELS,av.mVideoWidth,av.mVideoHeight);
                        LogUtils.I("IOTCamera", "[TK_setSnapshotByCurrentBitmap]-截图, bitmapPixels==0    b:" + saved);
                    } else {
                        saved = av.mIHardSnapshot.hardSnapshot(pCapPicFilePath, size,av.mVideoWidth,av.mVideoHeight);
                        LogUtils.I("IOTCamera", "[TK_setSnapshotByCurrentBitmap]-截图, bitmapPixels!=0    b:" + saved);
                    }
                } else {
                    LogUtils.I("IOTCamera", "[TK_setSnapshotByCurrentBitmap]-截图, null === av.mIHardSnapshot   channel:" + channel + "  av.mVideoWidth:" + av.mVideoWidth + "  mVideoHeight:" + av.mVideoHeight);
                }
                break;
            }
        }
        return saved;
    }



    /**
     * Picks the decode path and starts its threads only once. The hardware path (API 16 or later
     * and not software) uses one HwVideoRecvThread; the software path uses a VideoRecvThread plus
     * a VideoDecodeThread. The drop-frame flag is reapplied on every call. The output format (1
     * for YUV, 3 for RGB, 0 otherwise, with YUV winning if both are set) is applied only when the
     * decoder thread is created, so changing format takes a TK_stopShow first.
     */
    private void startShowThreads(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame, boolean isGetYUV, boolean isGetRGB) {
        LogUtils.E("IOTCamera", "[startShowThread]-runSoftwareDecode = " + runSoftwareDecode + ", isGetYUV = " + isGetYUV + ", isGetRGB = " + isGetRGB);
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    av.setHwDecode(!runSoftwareDecode);
                    // Old frames are dropped on every call, even when the threads are already
                    // running.
                    if (av.VideoFrameQueue != null) {
                        av.VideoFrameQueue.clear();
                    }
                    int currentVersion = Build.VERSION.SDK_INT;
                    if (currentVersion >= 16 && !runSoftwareDecode) {
                        LogUtils.I("IOTCamera", "Current api Version (" + currentVersion + "),run Hardware Decode. isDropFrame : " + isDropFrame);
                        if (av.threadMediaCodecRecvVideo == null) {
                            av.threadMediaCodecRecvVideo = new HwVideoRecvThread(av, clearBuffer, this);
                            LogUtils.I("IOTCamera", "Start Thread 'Hardware' Receive/Decode Video.    Channel:" + av.getChannel());
                            av.threadMediaCodecRecvVideo.start();
                        }
                        av.threadMediaCodecRecvVideo.setDropFrame(isDropFrame);
                    } else {
                        LogUtils.I("IOTCamera", "Current api Version (" + currentVersion + "),run Software Decode. isDropFrame:" + isDropFrame + " avChannel:" + channel);
                        if (av.threadRecvVideo == null) {
                            av.threadRecvVideo = new VideoRecvThread(av, clearBuffer, this);
                            LogUtils.I("IOTCamera", "Start Thread 'Software' Receive Video.   Channel:" + av.getChannel());
                            av.threadRecvVideo.start();
                        }
                        av.threadRecvVideo.setDropFrame(isDropFrame);
                        if (av.threadDecVideo == null) {
                            av.threadDecVideo = new VideoDecodeThread(av, this);
                            LogUtils.I("IOTCamera", "Start Thread 'Software' Decode Video.    Channel:" + av.getChannel());
                            av.threadDecVideo.start();
                            if (isGetYUV) {
                                av.threadDecVideo.setOutputFormat(1);
                            } else if (isGetRGB) {
                                av.threadDecVideo.setOutputFormat(3);
                            } else {
                                av.threadDecVideo.setOutputFormat(0);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void TK_startShow(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame) {
        startShowThreads(channel, clearBuffer, runSoftwareDecode, isDropFrame, false, false);
    }

    @Override
    public void TK_startShowWithRGB(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame) {
        startShowThreads(channel, clearBuffer, runSoftwareDecode, isDropFrame, false, true);
    }

    @Override
    public void TK_startShowWithYUV(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame) {
        startShowThreads(channel, clearBuffer, runSoftwareDecode, isDropFrame, true, false);
    }

    public void startShowWithYUV(int channel, boolean clearBuffer, boolean runSoftwareDecode, boolean isDropFrame) {
        TK_startShowWithYUV(channel, clearBuffer, runSoftwareDecode, isDropFrame);
    }

    /**
     * Stops video on every channel; audio threads keep running.
     */
    public void stopShow() {
        TK_stopShow();
    }

    @Override
    public void TK_stopShow() {
        synchronized (channels) {
            for (AVChannel av : channels) {
                stopVideoThreads(av);
                if (av.VideoFrameQueue != null) {
                    av.VideoFrameQueue.clear();
                    LogUtils.I("IOTCamera", "Stop decode audio/video frame,and clean the frame queue");
                }
            }
        }
    }

    public void stopShow(int channel) {
        TK_stopShow(channel);
    }

    @Override
    public void TK_stopShow(int channel) {
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    stopVideoThreads(av);
                    if (av.VideoFrameQueue != null) {
                        av.VideoFrameQueue.clear();
                        LogUtils.I("IOTCamera", "Stop decode audio/video frame,and clean the frame queue");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int TK_getAVChannelCount() {
        return channels.size();
    }

    /**
     * The contains check refuses duplicates. Returns true only when the listener was added by this
     * call; the YUV and display-YUV methods below follow the same rule.
     */
    @Override
    public boolean TK_registerRgbListener(InterfaceCtrl.OnDecoderRgbListener rgbListener) {
        if (!rgbListeners.contains(rgbListener)) {
            return rgbListeners.add(rgbListener);
        }
        return false;
    }

    @Override
    public boolean TK_unRegisterRgbListener(InterfaceCtrl.OnDecoderRgbListener rgbListener) {
        if (rgbListeners.contains(rgbListener)) {
            return rgbListeners.remove(rgbListener);
        }
        return false;
    }

    @Override
    public boolean TK_registerYuvListener(InterfaceCtrl.OnDecoderYuvListener yuvListener) {
        if (!yuvListeners.contains(yuvListener)) {
            return yuvListeners.add(yuvListener);
        }
        return false;
    }

    @Override
    public boolean TK_unRegisterYuvListener(InterfaceCtrl.OnDecoderYuvListener yuvListener) {
        if (yuvListeners.contains(yuvListener)) {
            return yuvListeners.remove(yuvListener);
        }
        return false;
    }

    @Override
    public boolean TK_registerDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener yuvListener) {
        if (!displayYuvListeners.contains(yuvListener)) {
            return displayYuvListeners.add(yuvListener);
        }
        return false;
    }

    @Override
    public boolean TK_unRegisterDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener yuvListener) {
        if (displayYuvListeners.contains(yuvListener)) {
            return displayYuvListeners.remove(yuvListener);
        }
        return false;
    }

    protected List<InterfaceCtrl.OnDecoderYuvListener> getYuvListeners() {
        return yuvListeners;
    }

    protected List<InterfaceCtrl.OnDecoderRgbListener> getRgbListeners() {
        return rgbListeners;
    }

    @Override
    public void TK_unregisterAudioListener() {
        audioListener = null;
    }

    public void unRegisterFrameInfoListener() {
        registerFrameInfoListener = null;
    }

    @Override
    public void TK_registerFrameInfoListener(InterfaceCtrl.SimpleIRegisterFrameInfoListener simpleIRegisterFrameInfoListener) {
        simpleFrameInfoListener = simpleIRegisterFrameInfoListener;
    }
    @Override
    public void TK_unRegisterFrameInfoListener() {
        simpleFrameInfoListener = null;
    }
    public void startListening(int channel, boolean avAudio) {
        TK_startSoundToPhone(channel, avAudio);
    }

    public void stopListening(int channel) {
        TK_stopSoundToPhone(channel);
    }

    public void startSpeaking(int channel) {
        TK_startSoundToDevice(channel);
    }

    public void stopSpeaking(int channel) {
        TK_stopSoundToDevice(channel);
    }

    /**
     * Sets the delay for the channel on the AcousticEchoCanceler class. It then closes and clears
     * the current canceler, so getEchoCanceler returns null until setEchoCanceler stores a new
     * one.
     */
    @Override
    public void TK_setAcousticEchoCancelerDelaySize(int channel, int delaySize) {
        AcousticEchoCanceler.setDelaySize(channel, delaySize);
        if (null != echoCanceler) {
            echoCanceler.close();
            echoCanceler = null;
        }

    }

    /**
     * Only sets the flag read by isEchoCancelerEnabled; no canceler is built here.
     */
    @Override
    public void TK_startAcousticEchoCanceler() {
        enableAcousticEchoCanceler = true;
    }

    /**
     * Clears the flag, then closes the canceler if one exists.
     */
    @Override
    public void TK_stopAcousticEchoCanceler() {
        enableAcousticEchoCanceler = false;
        if (echoCanceler == null) {
            return;
        }
        echoCanceler.close();
        echoCanceler = null;
    }

    public void startAcousticEchoCanceler() {
        TK_startAcousticEchoCanceler();
    }

    public void stopAcousticEchoCanceler() {
        TK_stopAcousticEchoCanceler();
    }

    /**
     * Listening is set first, so a later TK_setOutputAudioData(channel, false) leaves the shared
     * receive thread alone. Next the queue is cleared and the receive and decode threads are
     * started if absent. avAudio is reapplied to both threads on every call.
     */
    @Override
    public void TK_startSoundToPhone(int nAVChannel, final boolean avAudio) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (nAVChannel == av.getChannel()) {

                    av.setListening(true);

                    av.AudioFrameQueue.clear();
                    if (av.threadRecvAudio == null) {
                        av.threadRecvAudio = new AudioRecvThread(av, this);
                        av.threadRecvAudio.start();
                    }

                    av.threadRecvAudio.setAvAudio(avAudio);
                    if (av.threadDecodeAudio == null) {
                        av.threadDecodeAudio = new AudioDecodeThread(av, this);
                        av.threadDecodeAudio.start();
                    }
                    av.threadDecodeAudio.setAvAudio(avAudio);
                    break;
                }
            }
        }
    }

    /**
     * 停止播放对方音频
     *
     * @param nAVChannel nAVChannel
     */
    @Override
    public void TK_stopSoundToPhone(int nAVChannel) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (nAVChannel == av.getChannel()) {
                    // While the channel is recording, stopAudioThreads may leave the threads
                    // running; the queue below is cleared either way.
                    stopAudioThreads(av);
                    if (av.AudioFrameQueue != null) {
                        av.AudioFrameQueue.clear();
                    }
                    break;
                }
            }
        }
    }

    protected List<InterfaceCtrl.SimpleIRegisterRDTListener> getRdtListeners() {
        return rdtListeners;
    }

    /**
     * The resend and captureSize values apply only when the send thread is created; a call while it
     * runs just clears the queue.
     */
    @Override
    public void TK_startSoundToDevice(int nAVChannel, final boolean resend, final int captureSize) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (nAVChannel == av.getChannel()) {
                    av.AudioFrameQueue.clear();
                    if (av.mThreadSendAudio == null) {
                        av.mThreadSendAudio = new AudioSendThread(av, this, resend, captureSize);
                        av.mThreadSendAudio.start();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same as the three-argument form with captureSize 0.
     */
    @Override
    public void TK_startSoundToDevice(int nAVChannel, boolean resend) {
        synchronized (channels) {
            for (int i = 0; i < channels.size(); i++) {
                AVChannel av = channels.get(i);
                if (nAVChannel == av.getChannel()) {
                    av.AudioFrameQueue.clear();
                    if (av.mThreadSendAudio == null) {
                        av.mThreadSendAudio = new AudioSendThread(av, this, resend, 0);
                        av.mThreadSendAudio.start();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 向设备发送自己的音频。
     *
     * @param nAVChannel nAVChannel
     */
    public void TK_startSoundToDevice(int nAVChannel) {
        TK_startSoundToDevice(nAVChannel, false);
    }

    /**
     * The reference is cleared even when no send thread was running.
     */
    @Override
    public void TK_stopSoundToDevice(int nAVChannel) {
        for (int i = 0; i < channels.size(); i++) {
            AVChannel av = channels.get(i);
            if (nAVChannel == av.getChannel()) {
                if (av.mThreadSendAudio != null) {
                    av.mThreadSendAudio.stopThread();
                    try {
                        av.mThreadSendAudio.interrupt();
                        av.mThreadSendAudio.join(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                av.mThreadSendAudio = null;
                break;
            }
        }
    }

    @Override
    public void TK_setCameraListener(InterfaceCtrl.SimpleCameraListener listener) {
        this.simpleCameraListener = listener;
    }

    /**
     * Tells the recorder to skip audio and sizes the video track before starting. Returns false
     * when no channel has this number.
     */
    @Override
    public boolean TK_startRecordingWithoutAudio(String savePath, boolean bAddSound, final int nAVChannel, long limitTime) {
        boolean start = false;
        for (AVChannel av : channels) {
            if(av.getChannel() == nAVChannel) {
                av.mLocalRecording.setSkipAudio();
                av.mLocalRecording.setRecorderVideoTrack(av.mVideoWidth, av.mVideoHeight);
                start = av.mLocalRecording.startRecording(av.mVideoCodec, savePath, bAddSound, limitTime);
                break;
            }
        }
        return start;
    }

    /**
     * Stops the recording of the first channel with this number; false when none matches.
     */
    @Override
    public boolean TK_stopRecording(int nAVChannel) {
        for (AVChannel av : channels) {
            if (av.getChannel() == nAVChannel) {
               return av.mLocalRecording.stopRecording();
            }
        }
        return false;
    }

    /**
     * Skips channels without a LocalRecording, and returns false when none qualifies.
     */
    @Override
    public boolean TK_startRecordingForChannel(String savePath, boolean bAddSound, final int nAVChannel, long limitTime) {
        for (AVChannel av : channels) {
            if (av.getChannel() == nAVChannel && av.mLocalRecording != null) {
                av.mLocalRecording.setRecorderVideoTrack(av.mVideoWidth, av.mVideoHeight);
                return av.mLocalRecording.startRecording(av.mVideoCodec, savePath, bAddSound, limitTime);
            }
        }
        return false;
    }

    protected InterfaceCtrl.SimpleCameraListener getSimpleCameraListener() {
        return simpleCameraListener;
    }

    /**
     * Returns 0 when no channel has this number, the same value the field itself may hold.
     */
    @Override
    public int TK_getVideoCodecId(int channel) {
        int ret = 0;
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    ret = av.mVideoCodec;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Same lookup as TK_getVideoCodecId, reading mAudioListenerCodec.
     */
    @Override
    public int TK_getAudioOutputCodecId(int channel) {
        int ret = 0;
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    ret = av.mAudioListenerCodec;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Reads mAudioSpeakCodec, the field that TK_setAudioInputCodecId writes.
     */
    @Override
    public int TK_getAudioInputCodecId(int channel) {
        int ret = 0;
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    ret = av.mAudioSpeakCodec;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public long TK_getServiceTypeOfChannel(int channel) {
        long ret = 0;
        synchronized (channels) {
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    ret = av.getServiceType();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Only changes a channel that already exists; with no match, the value is dropped.
     */
    @Override
    public void TK_setAudioInputCodecId(int channel, int audioCodec) {
        synchronized (channels){
            for (AVChannel av : channels) {
                if (av.getChannel() == channel) {
                    av.mAudioSpeakCodec = audioCodec;
                    break;
                }
            }
        }
    }

    /**
     * Folds the no-session case and every negative API result into -1.
     */
    @Override
    public int TK_getFreeChannelCommand() {
        int ret = -1;
        if (mSID >= 0) {
            ret = IOTCAPIs.IOTC_Session_Get_Free_Channel(mSID);
            if (ret < 0) {
                ret = -1;
            }
        }
        return ret;
    }

    public void setSnapshot(Context ctx, int channel, String savePath) {
        TK_setSnapshot(channel,savePath);
    }

    /**
     * Always asks for DEFAULT_BITMAP_PIXELS.
     */
    public boolean setSnapshotByCurrentBitmap(Context ctx,int channel, String savePath) {
        return TK_setSnapshotByCurrentBitmap(channel, savePath, DEFAULT_BITMAP_PIXELS);
    }

    /**
     * Takes the fast path when the stored licence flag is true and the stored version code equals
     * the app's current one. On that path, initSdk runs on the calling thread and the listener
     * hears the outcome. A failure clears both stored values, so the next call takes the slow
     * path. Otherwise an InitTask runs on initExecutor. Example: a stored code of 12 with the app
     * now at 13 goes to the InitTask.
     */
    public static synchronized void TK_initIOTC(Context ctx, String licence, TK_Listener listener) {
        appVersionCode = getAppVersionCode(ctx);
        savedVersionCode = (long) SharedPreferenceUtils.getPreference(ctx, versionCodeKeyPref, 0L);
        licenseChecked = (boolean) SharedPreferenceUtils.getPreference(ctx, licenseKeyPref, false);
        if (licenseChecked && savedVersionCode == appVersionCode) {
            int ret = initSdk();
            LogUtils.I("IOTCamera", "[TK_initIOTC]-ret = " + ret);
            if (ret >= 0) {
                if (listener != null) {
                    listener.success();
                }
            } else {
                SharedPreferenceUtils.putPreference(ctx, versionCodeKeyPref, 0L);
                SharedPreferenceUtils.putPreference(ctx, licenseKeyPref, false);
                if (listener != null) {
                    listener.failure(ret);
                }
            }
        } else {
            if (initExecutor == null) {
                // Core and maximum sizes are both 2 and the queue is unbounded. So at most two
                // InitTasks run at once and the rest wait; AbortPolicy only rejects after the
                // executor is shut down.
                initExecutor = new ThreadPoolExecutor(2, 2,
                        60L, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new CheckThreadFactory(),
                        new ThreadPoolExecutor.AbortPolicy());
            }
            initExecutor.execute(new InitTask(listener, licence, ctx));
        }
    }

    /**
     * Filled by TK_initIOTC(Context, String, TK_Listener) from the package info, and
     * package-private rather than private.
     */
    static long appVersionCode;
    private static long savedVersionCode;
    private static boolean licenseChecked;

    /**
     * Reference-counted: only the call that finds initRefCount at 0 touches the native libraries.
     * Example: the first call initialises IOTC and AV, sets the count to 1 and returns
     * avInitialize's result; a second call just raises the count to 2 and returns 0. A failed
     * first call returns the negative code and leaves the count at 0.
     */
    static synchronized int initSdk() {
        int nRet = 0;
        if (initRefCount == 0) {
            // A clock-based seed in the range 10000 to 19999; a millisecond time ending in 3456
            // gives 13456.
            long timeSeed = System.currentTimeMillis() % 10000 + 10000;
            int initRet = IOTCAPIs.IOTC_Initialize2((int) timeSeed);
            LogUtils.I("IOTCamera", "IOTC_Initialize2() returns " + initRet);
            if (initRet < 0) {
                return initRet;
            }
            // With the default maxCameraLimit of 4, this passes 64.
            nRet = AVAPIs.avInitialize(maxCameraLimit * 16);
            LogUtils.I("IOTCamera", "avInitialize() = " + nRet);
            if (nRet < 0) {
                // Undone so that the next call initialises IOTC afresh.
                IOTCAPIs.IOTC_DeInitialize();
                return nRet;
            }
            LogUtils.I("IOTCamera", "=============================================");
            getIOTCamerVersion();
            LogUtils.I("IOTCamera", "=============================================");
        }
        initRefCount++;
        return nRet;
    }

    /**
     * 取消初始化超时计时器
     */
    static void cancelInitTimer() {
        if (initTimer != null) {
            initTimer.cancel();
            initTimer.purge();
            initTimer = null;
        }
    }

    /**
     * 20 秒后触发初始化超时处理
     *
     * @param listener listener
     */
    static void scheduleInitTimeout(final TK_Listener listener) {
        // Each call adds one more 20000 ms task to the shared Timer; cancelInitTimer discards them
        // all at once.
        InitTimeoutTask initTimeoutTask = new InitTimeoutTask(listener);
        if (initTimer == null) {
            initTimer = new Timer();
        }
        initTimer.schedule(initTimeoutTask, 20000);
    }

    /**
     * Verifies the package name before the reference-counted init. TK_initIOTC() and both init
     * overloads end up here.
     */
    public static synchronized int TK_initIOTC(String licensePackageName) {
        PermissionCheck.verifyPackageName(licensePackageName);
        return initSdk();
    }

    /**
     * Calls made while the count is already 0 do nothing and return 0. Only the call that brings
     * the count back to 0 deinitialises, AV before IOTC (the reverse of initSdk), and it returns
     * IOTC_DeInitialize's result.
     */
    public static synchronized int TK_unInitIOTC() {
        int ret = 0;
        if (initRefCount > 0) {
            initRefCount--;
            if (initRefCount == 0) {
                ret = AVAPIs.avDeInitialize();
                LogUtils.I("IOTCamera", "avDeInitialize() returns " + ret);
                ret = IOTCAPIs.IOTC_DeInitialize();
                LogUtils.I("IOTCamera", "IOTC_DeInitialize() returns " + ret);
            }
        }
        return ret;
    }

    /**
     * Each thread is asked to stop, interrupted to wake any blocking wait, and joined for at most
     * 300 ms before its field is cleared. A slow thread may still be finishing after this returns.
     */
    private void stopVideoThreads(AVChannel av) {
        if (av.threadMediaCodecRecvVideo != null) {
            av.threadMediaCodecRecvVideo.stopThread();
            try {
                av.threadMediaCodecRecvVideo.interrupt();
                av.threadMediaCodecRecvVideo.join(300);
                LogUtils.I("IOTCamera", "Stop Thread 'Hardware' Receive/Decode Video.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            av.threadMediaCodecRecvVideo = null;
        }
        if (av.threadRecvVideo != null) {
            av.threadRecvVideo.stopThread();
            try {
                av.threadRecvVideo.interrupt();
                av.threadRecvVideo.join(300);
                LogUtils.I("IOTCamera", "Stop Thread 'Software' Receive Video.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            av.threadRecvVideo = null;
        }
        if (av.threadDecVideo != null) {
            av.threadDecVideo.stopThread();
            try {
                av.threadDecVideo.interrupt();
                av.threadDecVideo.join(300);
                LogUtils.I("IOTCamera", "Stop Thread 'Software' Decode Video.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            av.threadDecVideo = null;
        }
    }

    /**
     * Does nothing when there is no receive audio thread, and otherwise clears listening first. If
     * the channel is recording and has a decode thread, both threads only get avAudio turned off
     * and are left running for the recording. If it is recording without a decode thread, the
     * receive thread gets avAudio off and then everything is stopped.
     */
    private void stopAudioThreads(AVChannel av) {
        LogUtils.I("IOTCamera", "--.stopListening--- ch:" + av.getChannel());
        if (av.threadRecvAudio != null) {
            av.setListening(false);
            if (channels.size() > 0) {
                for (AVChannel avf : channels) {
                    if (avf.getChannel() == av.getChannel()) {
                        if (avf.mLocalRecording.isRecording()) {
                            av.threadRecvAudio.setAvAudio(false);
                            if (av.threadDecodeAudio != null) {
                                av.threadDecodeAudio.setAvAudio(false);
                                return;
                            }
                        }
                    }
                }
            }
            av.threadRecvAudio.stopThread();
            try {
                av.threadRecvAudio.interrupt();
                av.threadRecvAudio.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            av.threadRecvAudio = null;
            if (av.threadDecodeAudio != null) {
                av.threadDecodeAudio.stopThread();
                try {
                    av.threadDecodeAudio.interrupt();
                    av.threadDecodeAudio.join(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when it was already null.
            av.threadDecodeAudio = null;
            if (av.mThreadPlayAudio != null) {
                av.mThreadPlayAudio.stopThread();
                try {
                    av.mThreadPlayAudio.interrupt();
                    av.mThreadPlayAudio.join(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                av.mThreadPlayAudio = null;
            }
        }
    }

    /**
     * stopAudioThreads can return early while the channel records. So the receive, decode and play
     * audio threads are stopped again below, leaving none running on a stopped channel.
     */
    private void stopChannel(AVChannel av) {
        LogUtils.I("IOTCamera", "---- stop ----mChannel:" + av.getChannel());
        TK_stopSoundToDevice(av.getChannel());
        stopAudioThreads(av);
        stopVideoThreads(av);
        if (av.threadRecvAudio != null) {
            av.threadRecvAudio.stopThread();
            try {
                av.threadRecvAudio.interrupt();
                av.threadRecvAudio.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            av.threadRecvAudio = null;
        }
        if (av.threadDecodeAudio != null) {
            av.threadDecodeAudio.stopThread();
            try {
                av.threadDecodeAudio.interrupt();
                av.threadDecodeAudio.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            av.threadDecodeAudio = null;
        }

        if (av.mThreadPlayAudio != null) {
            av.mThreadPlayAudio.stopThread();
            try {
                av.mThreadPlayAudio.interrupt();
                av.mThreadPlayAudio.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            av.mThreadPlayAudio = null;
        }


        // All three control threads are signalled before any of them is joined, so they wind down
        // together rather than one after another.
        if (av.threadStartDev != null) {
            av.threadStartDev.stopThread();
        }
        if (av.threadRecvIOCtrl != null) {
            av.threadRecvIOCtrl.stopThread();
        }
        if (av.threadSendIOCtrl != null) {
            av.threadSendIOCtrl.stopSending();
        }


        if (av.threadRecvIOCtrl != null) {
            try {
                av.threadRecvIOCtrl.interrupt();
                av.threadRecvIOCtrl.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        av.threadRecvIOCtrl = null;
        if (av.threadSendIOCtrl != null) {
            try {
                av.threadSendIOCtrl.interrupt();
                av.threadSendIOCtrl.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        av.threadSendIOCtrl = null;
        if (av.threadStartDev != null) {
            try {
                av.threadStartDev.interrupt();
                av.threadStartDev.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        av.threadStartDev = null;

        if (null != av.AudioFrameQueue) {
            av.AudioFrameQueue.clear();
        }
        // Drops the channel's TextureView reference.
        av.setTextureView(null);

        if (null != av.VideoFrameQueue) {
            av.VideoFrameQueue.clear();
        }


    }

    /**
     * 终端版本
     * @param context Context
     * @return long
     */
    private static long getAppVersionCode(Context context) {
        // Returns 0 when the package info cannot be found. Android P (API 28) and later read the
        // long version code; older versions read the int versionCode.
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("IOTCamera", "[getAppVersionCode]-error：" + e.getMessage());
        }
        return appVersionCode;
    }
}
