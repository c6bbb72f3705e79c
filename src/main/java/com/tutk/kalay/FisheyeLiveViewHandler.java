/*
 * Turns camera messages into updates of the fisheye live view, choosing a branch by msg.what:
 * connection states, debug statistics, listen and talk start results, snapshot confirmation and
 * IO-control responses. The message Bundle's avChannel, ret, data and listenRet values are read
 * before the switch and used by whichever branch applies. Branches write straight into the
 * activity's fields, views and handler, so the callback has to run on the thread that owns those
 * views. Connection branches keep connStatus and the status button in step, and the password
 * response saves the new password and reconnects the camera.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.onf.R;

/**
 * Holds only the activity; all state the branches touch lives there, so this callback keeps
 * nothing between messages.
 */
class FisheyeLiveViewHandler implements MessageHandler.HandlerCallback {
    final FisheyeLiveViewActivity activity;

    FisheyeLiveViewHandler(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // getData never returns null (an empty Bundle is created if none was set), so absent keys
        // fall back to their defaults: ret -1, listenRet false, avChannel 0, and data null.
        Bundle bundle = msg.getData();

        // 解析 Bundle 数据
        int nAVChannel = bundle.getInt("avChannel");
        int nRet = bundle.getInt("ret", -1);
        // Fallback mode passed to getConnectionModeText in the debug branch of message 99.
        byte unknownMode = -1;
        byte[] data = bundle.getByteArray("data");
        Boolean listenRet = bundle.getBoolean("listenRet", false);
        // Filled by IOTC_Session_Check only in the debug branch of message 99; its Mode and
        // NatType feed the connection mode label.
        St_SInfo session = new St_SInfo();

        switch (msg.what) {
            // Connect failed, disconnected, unknown device and timeout all run the same steps:
            // tear down the live UI, show the disconnect text and set the connecting-style
            // background; wrong password differs only in its text.
            case Camera.CONNECTION_STATE_CONNECT_FAILED:
                this.activity.deinitLiveUI();
                this.activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                // The status button may not exist, so it is null-checked, while setLiveBgUI is
                // called either way with the new status text.
                if (this.activity.connectionStatusButton != null) {
                    this.activity.connectionStatusButton.setText(this.activity.connStatus);
                    this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                this.activity.setLiveBgUI(this.activity.connStatus);
                break;
            case Camera.CONNECTION_STATE_DISCONNECTED:
                this.activity.deinitLiveUI();
                this.activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (this.activity.connectionStatusButton != null) {
                    this.activity.connectionStatusButton.setText(this.activity.connStatus);
                    this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                this.activity.setLiveBgUI(this.activity.connStatus);
                break;
            case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
                this.activity.deinitLiveUI();
                this.activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (this.activity.connectionStatusButton != null) {
                    this.activity.connectionStatusButton.setText(this.activity.connStatus);
                    this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                this.activity.setLiveBgUI(this.activity.connStatus);
                break;
            case Camera.CONNECTION_STATE_TIMEOUT:
                this.activity.deinitLiveUI();
                this.activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (this.activity.connectionStatusButton != null) {
                    this.activity.connectionStatusButton.setText(this.activity.connStatus);
                    this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                this.activity.setLiveBgUI(this.activity.connStatus);
                break;
            case Camera.CONNECTION_STATE_WRONG_PASSWORD:
                this.activity.deinitLiveUI();
                this.activity.connStatus = this.activity.getText(R.string.connstus_wrong_password).toString();
                if (this.activity.connectionStatusButton != null) {
                    this.activity.connectionStatusButton.setText(this.activity.connStatus);
                    this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                this.activity.setLiveBgUI(this.activity.connStatus);
                break;
            case Camera.CONNECTION_STATE_CONNECTING:
                AppLog.debug("FisheyeLiveViewActivity", "==== CONNECTION_STATE_CONNECTING run ==== ");
                // The live UI is torn down on every connecting message, but the connecting text is
                // shown only if the session or this channel is not yet connected; a connecting
                // message for an already connected channel leaves the status as it was.
                this.activity.deinitLiveUI();
                if (!this.activity.camera.TK_isSessionConnected() || !this.activity.camera.TK_isChannelConnected(this.activity.channel)) {
                    this.activity.connStatus = this.activity.getText(R.string.connstus_connecting).toString();
                    if (this.activity.connectionStatusButton != null) {
                        this.activity.connectionStatusButton.setText(this.activity.connStatus);
                        this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
                    }
                    this.activity.setLiveBgUI(this.activity.connStatus);
                }
                break;
            case Camera.CONNECTION_STATE_CONNECTED:
                AppLog.debug("FisheyeLiveViewActivity", "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
                // Live set-up needs three things: a connected session, a message for this
                // activity's channel, and that channel connected. A connected session without the
                // other two only calls TK_start(0); with no session nothing happens.
                if (this.activity.camera.TK_isSessionConnected() && nAVChannel == this.activity.channel && this.activity.camera.TK_isChannelConnected(this.activity.channel)) {
                    this.activity.camera.requestVideoMode(this.activity.channel);
                    this.activity.initAudioFormat();
                    this.activity.connStatus = this.activity.getText(R.string.connstus_connected).toString();
                    if (this.activity.connectionStatusButton != null) {
                        this.activity.connectionStatusButton.setText(this.activity.connStatus);
                        this.activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_online);
                    }
                    // isPushLaunch is a static flag shared with NewMultiViewActivity; clearing it
                    // here means only the first connection after a push launch takes this path,
                    // which hides the online layout, restarts the idle timer and posts the
                    // password check with no delay instead of calling setLiveBgUI.
                    if (NewMultiViewActivity.isPushLaunch) {
                        NewMultiViewActivity.isPushLaunch = false;
                        this.activity.onlineLayout.setVisibility(View.GONE);
                        // Removing before posting keeps one pending idle runnable; the new delay
                        // is 1,800,000 ms, that is 30 minutes from now.
                        this.activity.removeIdleRunnable();
                        this.activity.handler.postDelayed(this.activity.idleRunnable, 1800000);
                        this.activity.handler.postDelayed(new PasswordCheckRunnable(this.activity), 0);
                        break;
                    } else {
                        this.activity.setLiveBgUI(this.activity.connStatus);
                        break;
                    }
                } else if (this.activity.camera.TK_isSessionConnected()) {
                    this.activity.camera.TK_start(0);
                    break;
                }
                break;
            case 95:
                // Message 95 refreshes only the session/AV index and IO type/status labels, and
                // only in debug mode; otherwise it does nothing.
                if (AppLog.isDebug) {
                    if (this.activity.sidText != null) {
                        this.activity.sidText.setText(String.valueOf(this.activity.camera.sid) + "," + String.valueOf(this.activity.camera.avIndex) + "  ");
                    }
                    if (this.activity.cmdText != null) {
                        this.activity.cmdText.setText(String.valueOf(this.activity.camera.avIOType) + "," + String.valueOf(this.activity.camera.avIOStatus) + "  ");
                    }
                }
                break;
            case 99:
                // The codec ids are printed as at least two hex digits, for example 11 gives 'AIN
                // : 0x0B'.
                AppLog.debug("FisheyeLiveViewActivity", "\n==== txtResolution : " + this.activity.videoWidth + "x" + this.activity.videoHeight + "\n==== AudioInputCodecId audioformat : " + String.format("AIN : 0x%02X", this.activity.camera.TK_getAudioInputCodecId(this.activity.channel)) + "\n==== AudioOutputCodecId " + String.format("AOUT : 0x%02X", this.activity.camera.TK_getAudioOutputCodecId(this.activity.channel)) + "\n==== VideoCodecId run ==== " + String.format("VOUT : 0x%02X", this.activity.camera.TK_getVideoCodecId(this.activity.channel)));
                // In debug mode the detailed info panel replaces the single resolution label and
                // each non-null statistic view is refreshed; otherwise only resolutionText1 is
                // shown. Either way the resolution text is set only once monitorStarted is true.
                if (AppLog.isDebug) {
                    // Queries the session before the labels are built, since the connection mode
                    // line below reads Mode and NatType from it.
                    IOTCAPIs.IOTC_Session_Check(this.activity.camera.getMSID(), session);
                    this.activity.resolutionText1.setVisibility(View.GONE);
                    this.activity.cameraInfoLayout.setVisibility(View.VISIBLE);
                    if (this.activity.monitorStarted && this.activity.resolutionText != null) {
                        this.activity.setResolutionText(this.activity.resolutionText);
                    }
                    // Frame rate, bit rate, online count and frame counters are shown from values
                    // the activity already holds; this branch does not compute them.
                    if (this.activity.frameRateText != null) {
                        this.activity.frameRateText.setText(String.valueOf(this.activity.frameRate) + "  ");
                    }
                    if (this.activity.bitRateText != null) {
                        this.activity.bitRateText.setText(String.valueOf(this.activity.bitRate) + "Kbps");
                    }
                    if (this.activity.onlineNumberText != null) {
                        this.activity.onlineNumberText.setText(String.valueOf(this.activity.onlineNumber) + "  ");
                    }
                    if (this.activity.sidText != null) {
                        this.activity.sidText.setText(String.valueOf(this.activity.camera.sid) + "," + String.valueOf(this.activity.camera.avIndex) + "  ");
                    }
                    if (this.activity.cmdText != null) {
                        this.activity.cmdText.setText(String.valueOf(this.activity.camera.avIOType) + "," + String.valueOf(this.activity.camera.avIOStatus) + "  ");
                    }
                    if (this.activity.frameCountText != null) {
                        this.activity.frameCountText.setText(String.valueOf(this.activity.frameCount) + "  ");
                    }
                    if (this.activity.incompleteFrameCountText != null) {
                        this.activity.incompleteFrameCountText.setText(String.valueOf(this.activity.incompleteFrameCount) + "  ");
                    }
                    if (this.activity.connectionModeText != null) {
                        // The mode comes from the session filled by IOTC_Session_Check above; -1
                        // is used only when camera is null, though camera is dereferenced on
                        // the same line.
                        this.activity.connectionModeText.setText(this.activity.getConnectionModeText(this.activity.camera != null ? (int) session.Mode : (int) unknownMode) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + session.NatType + ",R" + this.activity.camera.getbResend() + "   ");
                    }
                    if (this.activity.codecText != null) {
                        // SW is shown when the static NewMultiViewActivity.isCodecUnavailable flag
                        // is set, HW otherwise.
                        this.activity.codecText.setText(NewMultiViewActivity.isCodecUnavailable ? " SW" : " HW");
                    }
                    break;
                }
                this.activity.resolutionText1.setVisibility(View.VISIBLE);
                this.activity.cameraInfoLayout.setVisibility(View.GONE);
                if (this.activity.monitorStarted && this.activity.resolutionText1 != null) {
                    this.activity.setResolutionText(this.activity.resolutionText1);
                }
                break;
            case 96:
                AppLog.debug("FisheyeLiveViewActivity", "==== START_LISTEN_RET run ==== starListenRet = " + listenRet);
                // A listen start result acts only while a start is pending and the result is true;
                // then the pending flag is cleared, progress hidden, the audio button re-enabled
                // and the start-listen runnable removed. A false result changes nothing.
                if (this.activity.soundToPhoneStarted && listenRet) {
                    this.activity.soundToPhoneStarted = false;
                    this.activity.recordingProgressBar.setVisibility(View.GONE);
                    this.activity.audioButton.setEnabled(true);
                    this.activity.removeStartListenRunnable();
                    // Portrait and landscape use different icons, so each result branch picks its
                    // icon by screenOrientation.
                    if (this.activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT) {
                        this.activity.audioButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                    } else {
                        this.activity.audioButton.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
                    }
                    this.activity.listening = true;
                    break;
                }
                break;
            case 97:
                AppLog.debug("FisheyeLiveViewActivity", "==== START_CHANNEL_RET run ==== starChannelRet = " + nRet);
                // The progress bar is hidden and the speaker button re-enabled on every talk start
                // result, success or failure.
                this.activity.recordingProgressBar.setVisibility(View.GONE);
                this.activity.speakerButton.setEnabled(true);
                // A negative ret is a failure: talking is cleared and the call icon restored. -99
                // shows the recording format tip and any other negative value the channel creation
                // failure tip; for example -1 gives the failure tip.
                if (nRet < 0) {
                    this.activity.talking = false;
                    if (this.activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT) {
                        this.activity.speakerButton.setBackgroundResource(R.drawable.btn_call_on_switch);
                    } else {
                        this.activity.speakerButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
                    }
                    if (nRet == -99) {
                        this.activity.recordingTip.setText(this.activity.getText(R.string.recording_tips_format));
                    } else {
                        this.activity.recordingTip.setText(this.activity.getText(R.string.tips_failed_create_channel));
                    }
                    this.activity.recordingTip.setVisibility(View.VISIBLE);
                    // Removing any pending tip runnable before posting restarts the 2000 ms hide
                    // delay; two failures one second apart keep the tip up until two seconds after
                    // the second.
                    this.activity.removeRecordTipRunnable();
                    this.activity.handler.postDelayed(this.activity.recordTipRunnable, 2000);
                    break;
                }
                if (this.activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT) {
                    this.activity.speakerButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
                } else {
                    this.activity.speakerButton.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
                }
                // Zero or above is success; soundToDeviceStarted is cleared only on this path.
                this.activity.soundToDeviceStarted = false;
                this.activity.talking = true;
                break;
            case 98:
                // Snapshot confirmation reuses recordingTip and its 2000 ms hide timer, so it
                // replaces any tip still on screen.
                this.activity.recordingTip.setText(this.activity.getText(R.string.tips_snapshot_ok));
                this.activity.recordingTip.setVisibility(View.VISIBLE);
                this.activity.removeRecordTipRunnable();
                this.activity.handler.postDelayed(this.activity.recordTipRunnable, 2000);
                break;
            case 801:
                // The first 4 bytes of data are a little-endian result code; bytes 00 00 00 00
                // give 0, which recolours the quality buttons for the locally held qualityLevel,
                // while bytes 01 00 00 00 give 1 and leave them unchanged.
                byte[] resultBytes = new byte[4];
                System.arraycopy(data, 0, resultBytes, 0, 4);
                int errorCode = Packet.byteArrayToInt_Little(resultBytes);
                AppLog.debug("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + errorCode);
                if (errorCode == 0) {
                    this.activity.setQualityButtonColor(this.activity.qualityLevel);
                }
                break;
            case 803:
                // Byte 4 of data is the device's stream quality; storing it in qualityLevel means
                // a later successful 801 response recolours to this level. Data needs at least 5
                // bytes.
                byte videoQuality = data[4];
                AppLog.debug("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
                this.activity.qualityLevel = videoQuality;
                this.activity.setQualityButtonColor(videoQuality);
                break;
            case 819:
                this.activity.removeDialogRunnable();
                this.activity.loadingLayout.setVisibility(View.GONE);
                // The response is handled only while passwordChecking is set; otherwise only the
                // loading view is hidden.
                if (this.activity.passwordChecking) {
                    byte[] passwordResultBytes = new byte[4];
                    System.arraycopy(data, 0, passwordResultBytes, 0, 4);
                    // The first 4 bytes form a little-endian result; only 0 takes the success
                    // path.
                    int passwordResult = Packet.byteArrayToInt_Little(passwordResultBytes);
                    AppLog.debug("FisheyeLiveViewActivity", " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + passwordResult);

                    if (passwordResult == 0) {
                        // viewPassword is set before TK_connect, which reads it from deviceInfo,
                        // so the reconnect uses the new password; the database keeps the same
                        // value for later sessions.
                        this.activity.deviceInfo.viewPassword = this.activity.pendingPassword;
                        new CameraDatabase(this.activity).updatePassword(this.activity.deviceInfo.uid, this.activity.pendingPassword);
                        // Disconnecting before connecting drops the session opened with the old
                        // password.
                        this.activity.camera.TK_disconnect();
                        this.activity.camera.TK_connect(this.activity.deviceInfo.uid, this.activity.deviceInfo.viewAccount, this.activity.deviceInfo.viewPassword);
                        final MessageDialog successDialog = new MessageDialog(this.activity, this.activity.getText(R.string.txt_Change_Password_Success).toString(), this.activity.getText(R.string.ok).toString());
                        // The success dialog cannot be closed by touching outside; its single
                        // button is wired after show() to PasswordChangedClickListener, which gets
                        // this handler and the dialog.
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        successDialog.show();
                        ((Button) successDialog.findViewById(R.id.btnSingle)).setOnClickListener(new PasswordChangedClickListener(this, successDialog));
                        break;
                    } else {
                        // On failure the pending password is reset to the stored one.
                        this.activity.pendingPassword = this.activity.deviceInfo.viewPassword;
                        AlertDialog failureDialog = new MessageDialog(this.activity, this.activity.getText(R.string.tips_new_passwords_do_not_match).toString(), this.activity.getText(R.string.ok).toString());
                        failureDialog.setCanceledOnTouchOutside(false);
                        failureDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        failureDialog.show();
                        break;
                    }
                }
                break;
            case 883:
                // Any video mode response also turns on flipping.
                this.activity.flipEnabled = true;
                // Byte 4 holds the video mode.
                byte videoMode = data[4];
                this.activity.videoMode = videoMode;
                Log.i("FisheyeLiveViewActivity", "获取视频模式：" + (int) videoMode);
                break;
            case 881:
                // Only a 0 in byte 4, with a camera present, asks the device for its current video
                // mode again; any other value is ignored.
                if (data[4] == 0 && this.activity.camera != null) {
                    this.activity.camera.requestVideoMode(this.activity.channel);
                    Log.i("FisheyeLiveViewActivity", "设置视频模式成功，准备获取");
                }
                break;
            case 1091:
                Packet.byteArrayToInt_Little(data, 0);
                Packet.byteArrayToInt_Little(data, 4);
                break;
            case 1089:
                Packet.byteArrayToInt_Little(data, 0);
                break;
            default:
                // Unknown message codes return without touching the activity.
                return;
        }
    }
}
