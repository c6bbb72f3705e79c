/*
 * Turns UI-thread messages for the live-view screen into updates of the activity's fields, buttons
 * and status text. The messages carry connection states, talk and listen results, debug refreshes
 * and device response payloads. handleMessage reads its inputs from the message Bundle and then
 * runs two switches on message.what in turn: the first covers connection-state and UI codes, the
 * second covers device response codes. No code appears in both switches, so a message handled by
 * the first one falls through the second to its default. All shared state lives on the
 * DvrLiveViewNewActivity passed in, and the view calls here need the thread that owns that
 * activity's views.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.onf.R;

/**
 * Implements MessageHandler.HandlerCallback and keeps one activity for its whole life, reading and
 * writing that activity's fields directly instead of going through accessors.
 */
class ConnectionMessageHandler implements MessageHandler.HandlerCallback {
    /**
     * The screen every case updates; camera, connStatus, the waiting flags and the buttons are all
     * reached through it.
     */
    final DvrLiveViewNewActivity activity;

    ConnectionMessageHandler(DvrLiveViewNewActivity dvrLiveViewNewActivity) {
        this.activity = dvrLiveViewNewActivity;
    }

    /**
     * Cases that return early inside the first switch skip the second switch; cases that break go
     * on to it and hit its default.
     */
    @Override
    public void handleMessage(Message message) {
        // Scratch buffer for the first four payload bytes, which cases 801 and 819 decode as a
        // little-endian int.
        byte[] data;
        Bundle bundle = message.getData();
        // Missing keys fall back to the Bundle defaults: channel 0, null data, ret -1 and
        // listenRet false. The response cases further down read payload without a null check, so
        // those messages must carry "data".
        int channel = bundle.getInt("avChannel");
        byte[] payload = bundle.getByteArray("data");
        // The default of -1 means a message without "ret" counts as a failure in case 97, which
        // tests avErrorResult < 0.
        int avErrorResult = bundle.getInt("ret", -1);
        // Holds a decoded device result; in cases 801 and 819, 0 is the success value.
        int status = 0;
        Boolean listenResult = bundle.getBoolean("listenRet", false);
        St_SInfo sessionInfo = new St_SInfo();

        switch (message.what) {
            case 1:
                AppLog.d(DvrLiveViewNewActivity.TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
                this.activity.onConnectionChanged();
                // If the session and the selected channel already report connected, the connecting
                // text is not shown, so this event does not overwrite a connected status.
                if ((activity.camera.TK_isSessionConnected()) && (activity.camera.TK_isChannelConnected(activity.selectedChannel))) {
                    break;
                } else {
                    activity.connStatus = this.activity.getText(R.string.connstus_connecting).toString();
                }
                // connStatusText is null-checked each time, while showConnectionStatus gets the
                // same text in every branch that reaches it.
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            case 2:
                activity.onConnectedState();
                AppLog.d(DvrLiveViewNewActivity.TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);

                Log.i(DvrLiveViewNewActivity.TAG, "---Connected getVideoMode---");
                // Video mode is requested on every connected event, before the channel check
                // below; case 883 stores a mode and posts 10, which enables the video mode
                // buttons.
                activity.camera.requestVideoMode(activity.selectedChannel);
                // The event's channel comes from the Bundle (0 when missing), so the screen
                // switches to connected only when that channel is the selected one and both the
                // session and the channel are up.
                if (activity.camera.TK_isSessionConnected() && channel == activity.selectedChannel && activity.camera.TK_isChannelConnected(activity.selectedChannel)) {
                    activity.onChannelReady();
                    activity.connStatus = this.activity.getText(R.string.connstus_connected).toString();
                    if (activity.connStatusText != null) {
                        activity.connStatusText.setText(activity.connStatus);
                        activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_online);
                    }
                    // isPushLaunch is static on NewMultiViewActivity and is cleared here, so the
                    // auto-run path runs once per launch rather than on every later connected
                    // event.
                    if (NewMultiViewActivity.isPushLaunch) {
                        NewMultiViewActivity.isPushLaunch = false;
                        Log.i(DvrLiveViewNewActivity.TAG, "CONNECTION_STATE_CONNECTED-----> isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
                        activity.onlineLayout.setVisibility(View.GONE);
                        if (activity.monitor != null) {
                            activity.monitor.TK_deattachCamera();
                        }
                        activity.startAutoRun();
                        // autoStopRunnable runs 1,800,000 ms (30 minutes) later, while AutoRunTask
                        // is posted with no delay and therefore runs after this message has been
                        // handled.
                        activity.handler.postDelayed(activity.autoStopRunnable, 1800000L);
                        activity.handler.postDelayed(new AutoRunTask(activity), 0L);
                        break;
                    } else {
                        activity.showConnectionStatus(activity.connStatus);
                        break;
                    }
                } else {
                    // When the check above fails but the session is up, channel 0 is started first
                    // if it is not connected, then the selected channel; nothing is started while
                    // the session is down.
                    if (activity.camera.TK_isSessionConnected()) {
                        if (!activity.camera.TK_isChannelConnected(0)) {
                            activity.camera.TK_start(0);
                        }
                        activity.camera.TK_start(activity.selectedChannel);
                    }
                    break;
                }
            // Cases 3, 4, 6 and 8 all show the disconnect text on the connecting background; case
            // 5 differs only in using the wrong-password text.
            case 3:
                activity.onConnectionChanged();
                activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            case 4:
                activity.onConnectionChanged();
                activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            case 5:
                activity.onConnectionChanged();
                activity.connStatus = this.activity.getText(R.string.connstus_wrong_password).toString();
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            case 6:
                activity.onConnectionChanged();
                activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            case 8:
                activity.onConnectionChanged();
                activity.connStatus = this.activity.getText(R.string.connstus_disconnect).toString();
                if (activity.connStatusText != null) {
                    activity.connStatusText.setText(activity.connStatus);
                    activity.connStatusText.setBackgroundResource(R.drawable.btn_corners_connecting);
                }
                activity.showConnectionStatus(activity.connStatus);
                break;
            // Mirrors videoModeReceived onto both the portrait and the landscape buttons, so they
            // stay disabled until case 883 has set the flag.
            case 10:
                Log.i(DvrLiveViewNewActivity.TAG, "--Handler Get Video Mode--" + activity.videoModeReceived);
                if (activity.videoModeReceived) {
                    activity.videoModeButton.setEnabled(true);
                    activity.landVideoModeButton.setEnabled(true);
                } else {
                    activity.videoModeButton.setEnabled(false);
                    activity.landVideoModeButton.setEnabled(false);
                }
                break;
            // Debug-only refresh of the session and AV indexes and the IO type and status; it
            // returns in both branches, so the second switch is skipped.
            case 95:
                if (AppLog.isDebug) {
                    if (activity.sidText != null) {
                        activity.sidText.setText(String.valueOf(activity.camera.sid) + "," + String.valueOf(activity.camera.avIndex) + "  ");
                    }
                    if (activity.ioCtrlText != null) {
                        activity.ioCtrlText.setText(String.valueOf(activity.camera.avIOType) + "," + String.valueOf(activity.camera.avIOStatus) + "  ");
                    }
                    return;
                }
                return;
            // Acts only when a listen request is pending and the result is true; a false result
            // leaves waitingListenResult set and the sound buttons unchanged.
            case 96:
                AppLog.d(DvrLiveViewNewActivity.TAG, "==== START_LISTEN_RET run ==== starListenRet = " + listenResult);
                if (activity.waitingListenResult && listenResult) {
                    activity.waitingListenResult = false;
                    activity.waitingView.setVisibility(View.GONE);
                    activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
                    activity.soundButton.setEnabled(true);
                    activity.landSoundButton.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
                    activity.landSoundButton.setEnabled(true);
                    activity.onListenStarted();
                    activity.isListening = true;
                    return;
                }
                return;
            // The waiting view is hidden and the call buttons are re-enabled whatever the result,
            // and only the button for the current orientation changes its background.
            case 97:
                AppLog.d(DvrLiveViewNewActivity.TAG, "==== START_CHANNEL_RET run ==== starChannelRet = " + avErrorResult + "");

                activity.waitingView.setVisibility(View.GONE);
                activity.callButton.setEnabled(true);
                activity.landCallButton.setEnabled(true);
                if (avErrorResult < 0) {
                    activity.isSpeaking = false;
                    if (activity.orientation == DvrLiveViewNewActivity.Orientation.PORTRAIT) {
                        activity.callButton.setBackgroundResource(R.drawable.btn_call_on_switch);
                    } else {
                        activity.landCallButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
                    }
                    // -99 selects the recording tip, and any other negative value selects the
                    // channel-creation failure tip; either tip is hidden 2000 ms later by
                    // hideTipsRunnable.
                    if (avErrorResult == -99) {
                        activity.tipsText.setText(activity.getText(R.string.recording_tips_format));
                    } else {
                        activity.tipsText.setText(activity.getText(R.string.tips_failed_create_channel));
                    }
                    activity.tipsText.setVisibility(View.VISIBLE);
                    activity.showTips();
                    activity.handler.postDelayed(activity.hideTipsRunnable, 2000L);
                    return;
                } else {
                    if (activity.orientation == DvrLiveViewNewActivity.Orientation.PORTRAIT) {
                        activity.callButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
                    } else {
                        activity.landCallButton.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
                    }
                    // waitingTalkResult is cleared only on success; the failure branch leaves it
                    // as it was.
                    activity.waitingTalkResult = false;
                    activity.isSpeaking = true;
                    return;
                }
            // Shows the snapshot tip and hides it after 2000 ms, the same delay case 97 uses.
            case 98:
                activity.tipsText.setText(activity.getText(R.string.tips_snapshot_ok));
                activity.tipsText.setVisibility(View.VISIBLE);
                activity.showTips();
                activity.handler.postDelayed(activity.hideTipsRunnable, 2000L);
                break;
            // With debug on, the counter panel is shown and filled; with debug off, only the
            // hidden placeholder is shown, and the method returns before the second switch.
            case 99:
                if (AppLog.isDebug) {
                    // Fills sessionInfo in place. Without this call, Mode and NatType would stay at
                    // the values of a freshly built object.
                    IOTCAPIs.IOTC_Session_Check(activity.camera.getMSID(), sessionInfo);
                    activity.debugHiddenView.setVisibility(View.GONE);
                    activity.debugInfoLayout.setVisibility(View.VISIBLE);
                    if (activity.adjustDebugLayout && activity.debugInfoPanel != null) {
                        DvrLiveViewNewActivity.relayoutDebugView(activity, activity.debugInfoPanel);
                    }
                    if (activity.frameRateText != null) {
                        activity.frameRateText.setText(String.valueOf(activity.frameRateValue) + "  ");
                    }
                    if (activity.bitrateText != null) {
                        activity.bitrateText.setText(String.valueOf(activity.bitrateValue) + "Kbps");
                    }
                    if (activity.onlineNumberText != null) {
                        activity.onlineNumberText.setText(String.valueOf(activity.onlineNumberValue) + "  ");
                    }
                    if (activity.sidText != null) {
                        activity.sidText.setText(String.valueOf(activity.camera.sid) + "," + String.valueOf(activity.camera.avIndex) + "  ");
                    }
                    if (activity.ioCtrlText != null) {
                        activity.ioCtrlText.setText(String.valueOf(activity.camera.avIOType) + "," + String.valueOf(activity.camera.avIOStatus) + "  ");
                    }
                    if (activity.frameCountText != null) {
                        activity.frameCountText.setText(String.valueOf(activity.frameCountValue) + "  ");
                    }
                    if (activity.incompleteFrameCountText != null) {
                        activity.incompleteFrameCountText.setText(String.valueOf(activity.incompleteFrameCountValue) + "  ");
                    }
                    if (activity.sessionInfoText != null) {
                        // The line joins the session mode name, then IOTC_Get_Nat_Type after "C:",
                        // sessionInfo.NatType after "D:" and getbResend after "R".
                        activity.sessionInfoText.setText(activity.getSessionModeName(activity.camera != null ? sessionInfo.Mode : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + sessionInfo.NatType + ",R" + activity.camera.getbResend() + "   ");
                    }
                    if (activity.decoderText != null) {
                        String str;
                        // isCodecUnavailable chooses the " SW" label, and otherwise " HW" is
                        // shown.
                        if (NewMultiViewActivity.isCodecUnavailable) {
                            str = " SW";
                        } else {
                            str = " HW";
                        }
                        activity.decoderText.setText(str);
                        break;
                    }
                } else {
                    activity.debugHiddenView.setVisibility(View.VISIBLE);
                    activity.debugInfoLayout.setVisibility(View.GONE);
                    if (activity.adjustDebugLayout && activity.debugHiddenView != null) {
                        DvrLiveViewNewActivity.relayoutDebugView(activity, activity.debugHiddenView);
                        return;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        // Response codes read payload directly, so it must be non-null and hold at least 5 bytes
        // for 803, 881 and 883, and at least 4 bytes for 801 and 819.
        switch (message.what) {
            case 803:
                // payload[4] is a signed byte widened to int; a byte of 0x03, for example, stores
                // quality 3 and applies it at once.
                avErrorResult = payload[4];
                AppLog.d(DvrLiveViewNewActivity.TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + avErrorResult);

                activity.videoQuality = (byte) avErrorResult;
                activity.applyVideoQuality((byte) avErrorResult);
                return;
            case 801:
                data = new byte[4];
                System.arraycopy(payload, 0, data, 0, 4);
                // Little-endian decoding turns bytes 00 00 00 00 into 0, which reapplies the
                // stored videoQuality; bytes 01 00 00 00 give 1 and leave the quality unchanged.
                status = Packet.byteArrayToInt_Little(data);
                AppLog.d(DvrLiveViewNewActivity.TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + status);

                if (status == 0) {
                    activity.applyVideoQuality(activity.videoQuality);
                    return;
                }
                return;
            case 819:
                // The progress dialog and the loading view are hidden for every 819 message, but
                // the result is decoded only while a password change is in progress.
                activity.hideProgressDialog();
                activity.passwordLoadingView.setVisibility(View.GONE);
                if (activity.isChangingPassword) {
                    data = new byte[4];
                    System.arraycopy(payload, 0, data, 0, 4);
                    status = Packet.byteArrayToInt_Little(data);

                    AppLog.d(DvrLiveViewNewActivity.TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + status);
                    if (status == 0) {
                        // On success the new password goes to the in-memory device and to
                        // CameraDatabase before the reconnect, so the reconnect uses the new
                        // credentials.
                        activity.device.viewPassword = activity.newPassword;
                        CameraDatabase cameraDatabase = new CameraDatabase(activity);
                        cameraDatabase.updatePassword(activity.device.uid, activity.newPassword);
                        activity.camera.TK_disconnect();
                        activity.camera.TK_connect(activity.device.uid, activity.device.viewAccount, activity.device.viewPassword);

                        MessageDialog messageDialog = new MessageDialog(activity, activity.getText(R.string.txt_Change_Password_Success).toString(), activity.getText(R.string.ok).toString());
                        messageDialog.setCanceledOnTouchOutside(false);
                        messageDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        messageDialog.show();
                        ((Button) messageDialog.findViewById(R.id.btnSingle)).setOnClickListener(new DismissClickListener(this, messageDialog));
                        return;
                    }
                    // Any non-zero result rolls newPassword back to oldPassword before the error
                    // dialog is shown.
                    activity.newPassword = activity.oldPassword;

                    AlertDialog dialog = new MessageDialog(activity, activity.getText(R.string.tips_new_passwords_do_not_match).toString(), activity.getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    dialog.show();
                    return;
                }
                return;
            case 881:
                // A payload[4] of 0 counts as success, and the video mode is then requested again
                // so that case 883 can refresh it.
                if (payload[4] == 0 && this.activity.camera != null) {
                    this.activity.camera.requestVideoMode(activity.selectedChannel);
                    Log.i(DvrLiveViewNewActivity.TAG, "设置视频模式成功，准备获取");
                }
                return;
            case 883:
                // The flag is set before 10 is posted because case 10 reads videoModeReceived to
                // decide whether the buttons are enabled.
                this.activity.videoModeReceived = true;
                activity.videoMode = payload[4];
                this.activity.handler.sendEmptyMessage(10);
                Log.i(DvrLiveViewNewActivity.TAG, "获取视频模式：" + activity.videoMode);
                return;
            case 1459:
                this.activity.channelName = this.activity.newChannelName;
                this.activity.channelNameText.setText(this.activity.channelName);
                this.activity.setTitle(this.activity.channelName);
                // Linear search for the entry whose channelIndex equals selectedChannel; the first
                // match is renamed in the list and in CameraDatabase, and if none matches only the
                // title and label change.
                for (int i = 0; i < this.activity.channelList.size(); i++) {
                    if (this.activity.channelList.get(i).channelIndex == this.activity.selectedChannel) {
                        this.activity.channelList.get(i).name = this.activity.channelName;
                        new CameraDatabase(this.activity).updateChannel(this.activity.devUid, this.activity.channelList.get(i).channelIndex, this.activity.channelList.get(i).channelDetail, this.activity.channelList.get(i).name);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }
}
