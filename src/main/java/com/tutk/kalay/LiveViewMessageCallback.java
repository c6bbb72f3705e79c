/*
 * Handles messages posted to the live view screen and branches on message.what. It first reads the
 * AV channel, the raw payload bytes, a return code, the listen result and a PTZ value from the
 * message bundle. Camera connection states drive the status button and, once a push-launched view
 * connects, start the video, the audio and the talk channel. IO-control responses for password,
 * stream control, video mode and time sync read little-endian fields from the payload. The local
 * codes update the listen, talk, snapshot and debug-overlay UI. Every branch reads or writes
 * fields and views of the shared LiveViewNewActivity, so messages must be handled on the thread
 * that owns those views.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.utils.TaskScheduler;
import com.tutk.onf.R;
import com.tutk.utils.LogUtils;

class LiveViewMessageCallback implements MessageHandler.HandlerCallback {

	final LiveViewNewActivity activity;

	LiveViewMessageCallback(LiveViewNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message)
	{
		Bundle bundle = message.getData();
		int chan = bundle.getInt("avChannel");
		byte[] cmdData = bundle.getByteArray("data");
		// Missing keys fall back to defaults: ret becomes -1, so case 97 treats an absent result
		// as a failure. ptz_cmd becomes -1, which case 101 reads as no command.
		int ret = bundle.getInt("ret", -1);
		boolean listenStarted = bundle.getBoolean("listenRet", false);
		int ptzValue = bundle.getInt("ptz_cmd", -1);
		Log.i("LiveViewNewActivity", "callBack  avChannel:" + chan + "   msg.what:" + message.what);
		switch (message.what)
		{
			default:
				break;
			// set password response
			case 819:
				// The pending dialog task is cancelled and the loading layout hidden on every 819
				// response, but the result is only read while securityPending is set.
				activity.cancelDialogTask();
				activity.loadingLayout.setVisibility(View.GONE);
				if (activity.securityPending) {
					byte[] resultBytes = new byte[4];
					// The status is the first 4 payload bytes read as a little-endian int, so
					// cmdData must hold at least 4 bytes. For example, 00 00 00 00 gives 0
					// (success), and 01 00 00 00 gives 1 (failure).
					System.arraycopy(cmdData, 0, resultBytes, 0, 4);
					int result = Packet.byteArrayToInt_Little(resultBytes);
					AppLog.log("LiveViewNewActivity", " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result);
					// On success the new password is written to the in-memory device info and to
					// the database. The camera is then disconnected and reconnected with the
					// updated credentials.
					if (result == 0) {
						activity.deviceInfo.viewPassword = activity.newPassword;
						CameraDatabase database = new CameraDatabase(activity);
						database.updatePassword(activity.deviceInfo.uid, activity.newPassword);
						activity.camera.TK_disconnect();
						activity.camera.TK_connect(activity.deviceInfo.uid, activity.deviceInfo.viewAccount,
								activity.deviceInfo.viewPassword);
						MessageDialog successDialog = new MessageDialog(activity,
								activity.getText(R.string.txt_Change_Password_Success).toString(),
								activity.getText(R.string.ok).toString());
						successDialog.setCanceledOnTouchOutside(false);
						successDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						successDialog.show();
						Button btnOk = (Button) successDialog.findViewById(R.id.btnSingle);
						// The dialog's single OK button gets a DialogOkClickListener that holds
						// this callback and the dialog.
						btnOk.setOnClickListener(new DialogOkClickListener(this, successDialog));
					} else {
						// On failure, newPassword is rolled back to the value saved in
						// previousPassword before the change dialog was shown.
						activity.newPassword = activity.previousPassword;
						MessageDialog failureDialog = new MessageDialog(activity,
								activity.getText(R.string.tips_new_passwords_do_not_match).toString(),
								activity.getText(R.string.ok).toString());
						failureDialog.setCanceledOnTouchOutside(false);
						failureDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						failureDialog.show();
					}
				}
				break;
			// debug info changed
			case 95:
				AppLog.log("LiveViewNewActivity", "==== STS_CHANGE_DEBUGINFO run ==== sid:" + activity.camera.sid + " avIndex:" + activity.camera.avIndex + " avIOType:" + activity.camera.avIOType);
				// The sid/avIndex and IO type/status overlay is refreshed only in debug mode, and
				// each text view is null-checked first.
				if (AppLog.isDebug) {
					if (activity.sidInfoText != null) {
						activity.sidInfoText.setText(String.valueOf(activity.camera.sid) + ","
								+ String.valueOf(activity.camera.avIndex) + "  ");
					}
					if (activity.cmdInfoText != null) {
						activity.cmdInfoText.setText(String.valueOf(activity.camera.avIOType) + ","
								+ String.valueOf(activity.camera.avIOStatus) + "  ");
					}

				}
				break;

			// listening started
			case 96:
				AppLog.log("LiveViewNewActivity", "==== START_LISTEN_RET run ==== starListenRet = " + listenStarted);
				// The sound buttons are re-enabled only when a listen was requested and it
				// succeeded. Clearing listenFlag makes any repeated result a no-op. autoStartFlag
				// is set so that later CONNECTED and 99 messages start audio to the phone.
				if (activity.listenFlag && listenStarted) {
					activity.listenFlag = false;
					activity.recordProgressBar.setVisibility(View.GONE);
					activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_h);
					activity.soundButton.setEnabled(true);
					activity.soundSwitchButton.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
					activity.soundSwitchButton.setEnabled(true);
					activity.cancelStartListenTask();
					activity.autoStartFlag = true;
				}
				break;
			// talk channel started
			case 97:
				AppLog.log("LiveViewNewActivity", "==== START_CHANNEL_RET run ==== starChannelRet = " + ret);
				Log.i("ThreadSendAudio", "starChannelRet = " + ret);
				// The progress bar is hidden and both talk buttons are re-enabled whatever the
				// result; only the icons and the flags depend on ret.
				activity.recordProgressBar.setVisibility(View.GONE);
				activity.talkButton.setEnabled(true);
				activity.speakerSwitchButton.setEnabled(true);
				// A negative ret means the talk channel failed. The icon for the current
				// orientation is reset, and -99 shows the format tip while any other negative
				// value shows the channel-creation failure tip. cancelStopTask is called before
				// the new 2000 ms schedule of recordStopRunnable is stored in recordStopFuture.
				if (ret < 0) {
					activity.talkFlag = false;
					if (activity.frameMode == LiveViewNewActivity.FrameMode.PORTRAIT) {
						activity.talkButton.setBackgroundResource(R.drawable.btn_call_on_switch);
					} else {
						activity.speakerSwitchButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					}
					if (ret == -99) {
						activity.recordingTipText.setText(activity.getText(R.string.recording_tips_format));
					} else {
						activity.recordingTipText.setText(activity.getText(R.string.tips_failed_create_channel));
					}
					activity.recordingTipText.setVisibility(View.VISIBLE);
					activity.cancelStopTask();
					activity.recordStopFuture = TaskScheduler.schedule(activity.recordStopRunnable, 2000L);
				} else {
					if (activity.frameMode == LiveViewNewActivity.FrameMode.PORTRAIT) {
						activity.talkButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
					} else {
						activity.speakerSwitchButton.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
					}
					activity.talkingFlag = false;
					activity.talkFlag = true;
				}
				break;
			// snapshot saved
			case 98:
				// When finishOnSnapshot is set, a saved snapshot closes the screen after the
				// pending task is cancelled. Otherwise a success tip is shown and
				// recordStopRunnable is scheduled 2000 ms later.
				if (activity.finishOnSnapshot) {
					activity.cancelPendingTask();
					activity.finish();
				} else {
					activity.recordingTipText.setText(activity.getText(R.string.tips_snapshot_ok));
					activity.recordingTipText.setVisibility(View.VISIBLE);
					activity.cancelStopTask();
					activity.recordStopFuture = TaskScheduler.schedule(activity.recordStopRunnable, 2000L);
				}
				break;
			case Camera.CONNECTION_STATE_SLEEP:
				// A sleeping camera gets a LiveViewWakeUpRunnable, built with this callback,
				// scheduled 500 ms later.
				TaskScheduler.schedule(new LiveViewWakeUpRunnable(this), 500L);
				break;
			// connecting
			case Camera.CONNECTION_STATE_CONNECTING:
				AppLog.log("LiveViewNewActivity", "==== CONNECTION_STATE_CONNECTING run ==== ");
				// The live UI is torn down first. If the session and this channel are both still
				// connected, the status text is left as it was; otherwise it is set to connecting.
				activity.deinitLiveUi();
				if (activity.camera.TK_isSessionConnected() && activity.camera.TK_isChannelConnected(activity.channel)) {
				} else {
					activity.connStatus = activity.getText(R.string.connstus_connecting).toString();
					if (activity.connectionStatusButton != null) {
						activity.connectionStatusButton.setText(activity.connStatus);
						activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					activity.updateConnStatusUi(activity.connStatus);
				}
				break;
			// connected
			case Camera.CONNECTION_STATE_CONNECTED:
				Log.i("LiveViewNewActivity", "==== CONNECTION_STATE_CONNECTED ==== isAutoRunLive = " + NewMultiViewActivity.isPushLaunch + "  isDebug:" + AppLog.isDebug);
				AppLog.log("LiveViewNewActivity", "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + NewMultiViewActivity.isPushLaunch);
				// The full start-up runs only when the message is for the activity's own channel
				// and both the session and that channel report connected. If only the session is
				// connected, the branch at the end just calls TK_start(0).
				if (activity.camera.TK_isSessionConnected() && (chan == activity.channel)
						&& activity.camera.TK_isChannelConnected(activity.channel)) {
					activity.camera.requestVideoMode(activity.channel);
					activity.initAudioFormat();
					activity.connStatus = activity.getText(R.string.connstus_connected).toString();
					if (activity.connectionStatusButton != null) {
						activity.connectionStatusButton.setText(activity.connStatus);
						activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_online);
					}
					// The static isPushLaunch flag is cleared at once, so only the first matching
					// CONNECTED message starts the live view. Later ones only refresh the status
					// UI.
					if (NewMultiViewActivity.isPushLaunch) {
						NewMultiViewActivity.isPushLaunch = false;
						activity.onlineLayout.setVisibility(View.GONE);
						if (activity.videoMonitor != null) {
							activity.videoMonitor.TK_deattachCamera();
						}
						activity.cancelWatchTimeout();
						// 1800000 ms is 30 minutes. The previous watch timeout is cancelled before
						// the new one is posted on uiHandler.
						activity.uiHandler.postDelayed(activity.watchTimeoutRunnable, 1800000L);
						Log.i("LiveViewNewActivity", "--设置观看超时-2--");
						// The live view starts only when noPasswordCheck is set or the stored view
						// password passes isValidPassword. Otherwise the user is asked to change
						// the password first.
						if (activity.noPasswordCheck || ActivityHelper.isValidPassword(activity.deviceInfo.viewPassword)) {
							activity.camera.TK_startShow(activity.channel, true, NewMultiViewActivity.isCodecUnavailable, false);
							// An event type of "2000" on a device of type 1 forces both audio to
							// the phone and talk to the device on.
							if (activity.eventType.equalsIgnoreCase("2000") && activity.deviceInfo.devType == 1) {
								activity.autoStartFlag = true;
								activity.talkFlag = true;
							}
							// Both branches make the same call, so orientation does not matter
							// here: any autoStartFlag starts audio to the phone. Without it, the
							// sound button shows the switch icon.
							if (activity.autoStartFlag && activity.frameMode == LiveViewNewActivity.FrameMode.PORTRAIT) {
								activity.startAudioToPhone(activity.camera, activity.channel, activity.autoStartFlag);
							} else if (activity.autoStartFlag && (activity.frameMode != LiveViewNewActivity.FrameMode.PORTRAIT)) {
								activity.startAudioToPhone(activity.camera, activity.channel, activity.autoStartFlag);
							} else {
								activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
							}
							// With talkFlag set, sound to the device starts in both orientations,
							// but only portrait also changes the talk button icon.
							if (activity.talkFlag && activity.frameMode == LiveViewNewActivity.FrameMode.PORTRAIT) {
								activity.talkingFlag = true;
								activity.camera.TK_startSoundToDevice(activity.channel);
								activity.talkButton.setBackgroundResource(R.drawable.btn_lv_talking_h);
							} else if (activity.talkFlag && (activity.frameMode != LiveViewNewActivity.FrameMode.PORTRAIT)) {
								activity.talkingFlag = true;
								activity.camera.TK_startSoundToDevice(activity.channel);
							} else {
								activity.talkButton.setBackgroundResource(R.drawable.btn_call_on_switch);
							}
							activity.videoMonitor.TK_attachCamera(activity.camera, activity.channel);
						} else {
							// ask the user to change the camera password before showing live view
							activity.previousPassword = activity.deviceInfo.viewPassword;
							QuestionDialog dialog = new QuestionDialog(activity, activity.getText(R.string.txt_modify_camera_password).toString(), activity.getText(R.string.txt_modify_camera_password_ok)
									.toString(), activity.getText(R.string.txt_modify_camera_password_no).toString());
							dialog.setPasswordMode(true);
							dialog.setCanceledOnTouchOutside(false);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							// The listener is set through a static method, and the activity
							// receives the dialog's answer.
							QuestionDialog.setListener(activity);
							dialog.show();
						}
					} else {
						activity.updateConnStatusUi(activity.connStatus);
					}
				} else if (activity.camera.TK_isSessionConnected()) {
					Log.i("LiveViewNewActivity", "==== CONNECTION_STATE_CONNECTED ==== isAutoRunLive = " + NewMultiViewActivity.isPushLaunch + "  isDebug:" + AppLog.isDebug);
					activity.camera.TK_start(0);
				}
				break;
			// Disconnected, unknown device, timeout and connect failed all tear down the live UI
			// and show the same disconnect text. Wrong password differs only in its text.
			case Camera.CONNECTION_STATE_DISCONNECTED:
				activity.deinitLiveUi();
				activity.connStatus = activity.getText(R.string.connstus_disconnect).toString();
				if (activity.connectionStatusButton != null) {
					activity.connectionStatusButton.setText(activity.connStatus);
					activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				activity.updateConnStatusUi(activity.connStatus);
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				activity.deinitLiveUi();
				activity.connStatus = activity.getText(R.string.connstus_disconnect).toString();
				if (activity.connectionStatusButton != null) {
					activity.connectionStatusButton.setText(activity.connStatus);
					activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				activity.updateConnStatusUi(activity.connStatus);
				break;
			case Camera.CONNECTION_STATE_TIMEOUT:
				activity.deinitLiveUi();
				activity.connStatus = activity.getText(R.string.connstus_disconnect).toString();
				if (activity.connectionStatusButton != null) {
					activity.connectionStatusButton.setText(activity.connStatus);
					activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				activity.updateConnStatusUi(activity.connStatus);
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				activity.deinitLiveUi();
				activity.connStatus = activity.getText(R.string.connstus_disconnect).toString();
				if (activity.connectionStatusButton != null) {
					activity.connectionStatusButton.setText(activity.connStatus);
					activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				activity.updateConnStatusUi(activity.connStatus);
				break;
			// wrong password
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				activity.deinitLiveUi();
				activity.connStatus = activity.getText(R.string.connstus_wrong_password).toString();
				if (activity.connectionStatusButton != null) {
					activity.connectionStatusButton.setText(activity.connStatus);
					activity.connectionStatusButton.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				activity.updateConnStatusUi(activity.connStatus);
				break;
			// set stream control response
			case 801:
				byte[] result = new byte[4];
				// The status is the first 4 payload bytes, little-endian. When it is 0, the
				// qualityLevel already held by the activity is applied to the resolution buttons.
				System.arraycopy(cmdData, 0, result, 0, 4);
				int camret = Packet.byteArrayToInt_Little(result);
				AppLog.log("LiveViewNewActivity", " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + camret);
				if (camret == 0) {
					activity.updateResolutionButtons(activity.qualityLevel);
				}
				break;
			// get stream control response
			case 803:
				// The quality level is the fifth payload byte, and the buttons are updated without
				// any status check.
				activity.qualityLevel = cmdData[4];
				AppLog.log("LiveViewNewActivity", " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "
						+ activity.qualityLevel);
				activity.updateResolutionButtons(activity.qualityLevel);
				break;
			// set video mode response
			case 881:
				// A fifth byte of 0 means the mode was set. The mode is then requested again, and
				// the 883 response records the current value.
				if (cmdData[4] == 0 && activity.camera != null) {
					activity.camera.requestVideoMode(activity.channel);
					Log.i("LiveViewNewActivity", "设置视频模式成功，准备获取");
				}
				break;
			// get video mode response
			case 883:
				// Any video mode response enables speech and stores the fifth payload byte as the
				// mode.
				activity.speechEnabled = true;
				activity.videoModeValue = cmdData[4];
				Log.i("LiveViewNewActivity", "获取视频模式：" + activity.videoModeValue);
				break;
			// These two codes are consumed with no action, the same as the default branch.
			case 1089:
			case 1091:
				break;
			// time sync result
			case 2071:
				// The sync result is the little-endian int at offset 0 and is only logged.
				LogUtils.I("LiveViewNewActivity", "时间同步结果：" + Packet.byteArrayToInt_Little(cmdData, 0));
				break;
			// PTZ command
			case 101:
				// -1 is the bundle default and means no PTZ command came with the message.
				if (-1 != ptzValue) {
					activity.sendPtzCommand(ptzValue, true);
				}
				break;
			// refresh the info overlay
			case 99:
				if (AppLog.isDebug) {
					// In debug mode the IOTC session is queried into a fresh St_SInfo. The
					// detailed info layout then replaces the single resolution label.
					activity.sessionInfo = new St_SInfo();
					IOTCAPIs.IOTC_Session_Check(activity.camera.getMSID(), activity.sessionInfo);
					activity.secondResolutionText.setVisibility(View.GONE);
					activity.cameraInfoLayout.setVisibility(View.VISIBLE);
					if (activity.liveStopped) {
						if (activity.resolutionText != null) {
							activity.showQualityText(activity.resolutionText);
						}
					}
					if (activity.frameRateText != null) {
						activity.frameRateText.setText(String.valueOf(activity.frameRate) + "  ");
					}
					if (activity.bitRateText != null) {
						activity.bitRateText.setText(String.valueOf(activity.bitRate) + "Kbps");
					}
					if (activity.onlineNumberInfoText != null) {
						activity.onlineNumberInfoText.setText(String.valueOf(activity.onlineNumber) + "  ");
					}
					if (activity.sidInfoText != null) {
						activity.sidInfoText.setText(String.valueOf(activity.camera.sid) + ","
								+ String.valueOf(activity.camera.avIndex) + "  ");
					}
					if (activity.cmdInfoText != null) {
						activity.cmdInfoText.setText(String.valueOf(activity.camera.avIOType) + ","
								+ String.valueOf(activity.camera.avIOStatus) + "  ");
					}
					if (activity.frameCountText != null) {
						activity.frameCountText.setText(String.valueOf(activity.frameCount) + "  ");
					}
					if (activity.incompleteFrameCountText != null) {
						activity.incompleteFrameCountText.setText(String.valueOf(activity.incompleteFrameCount) + "  ");
					}
					if (activity.connectionModeText != null) {
						// Builds a line such as "<mode> C: 3, D: 2,R1": the session mode text, the
						// local NAT type, the session's NAT type and the camera's resend value.
						activity.connectionModeText.setText(new StringBuilder().append(activity.getConnModeText(activity.camera != null ? activity.sessionInfo.Mode : -1))
								.append(" C: ").append(IOTCAPIs.IOTC_Get_Nat_Type()).append(", D: ")
								.append(activity.sessionInfo.NatType).append(",R").append(activity.camera.getbResend())
								.append("   ").toString());
					}
				} else {
					activity.secondResolutionText.setVisibility(View.VISIBLE);
					activity.cameraInfoLayout.setVisibility(View.GONE);
					// Outside debug mode the quality text is shown only after liveStopped is set
					// and both video dimensions are non-zero; otherwise the label is hidden.
					if (activity.liveStopped) {
						if (activity.secondResolutionText != null) {
							if ((activity.videoWidth != 0) && (activity.videoHeight != 0)) {
								activity.showQualityText(activity.secondResolutionText);
							} else {
								activity.secondResolutionText.setVisibility(View.GONE);
							}
						}
					}
				}
				// Audio to the phone that was marked pending is started on the next refresh. The
				// flag is cleared first, so it starts only once.
				if (activity.autoStartFlag && activity.pendingSoundToPhone) {
					activity.pendingSoundToPhone = false;
					activity.camera.TK_startSoundToPhone(activity.channel, activity.autoStartFlag);
				}
				break;
		}
	}
}
