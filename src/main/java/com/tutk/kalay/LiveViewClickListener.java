/*
 * One click listener serves every live view button and dispatches on the view id. Each branch
 * reads and changes LiveViewNewActivity's fields directly: its flags, deviceInfo, camera and
 * channel. Many branches only start an action, and their UI finishes later when a handler message
 * or a scheduled task arrives. On API 23 and above, the permission checks return before any state
 * changes. A click on the overlay goes to onOverlayClick, which compares the localized connection
 * status text to decide between starting the show, asking for a new password, asking for the
 * password again, and reconnecting.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

import java.io.File;

/**
 * Single click handler of the live view; paired ids are the portrait and landscape buttons.
 */
class LiveViewClickListener implements View.OnClickListener {
    final LiveViewNewActivity activity;

    LiveViewClickListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the flip and mirror buttons use this, as the video mode to send.
        int videoMode;
        // Paired ids fall through, so the portrait and landscape copies of a button share one
        // branch.
        switch (v.getId()) {
            case R.id.btn_ptz:
            case R.id.btn_lv_ptz:
                activity.togglePtzPanel();
                break;
            case R.id.bar_right_imgBtn: {
                // Settings answer on request 2; result 1 (camera removed) closes live view too.
                Bundle bundle = new Bundle();
                // These keys are the extras EditDeviceActivity reads.
                bundle.putString("dev_uid", activity.deviceInfo.uid);
                bundle.putString("dev_uuid", activity.deviceInfo.uuid);
                bundle.putString("view_pwd", activity.deviceInfo.viewPassword);
                bundle.putString("conn_status", activity.connStatus);
                Intent intent = new Intent(activity, EditDeviceActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 2);
                break;
            }
            case R.id.btn_eventlist: {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", activity.deviceInfo.uid);
                bundle.putString("dev_uuid", activity.deviceInfo.uuid);
                bundle.putString("dev_nickname", activity.deviceInfo.nickName);
                bundle.putString("conn_status", activity.connStatus);
                bundle.putString("view_acc", activity.deviceInfo.viewAccount);
                bundle.putString("view_pwd", activity.deviceInfo.viewPassword);
                bundle.putInt("camera_channel", activity.channel);
                bundle.putInt("dev_type", activity.deviceInfo.devType);
                Intent intent = new Intent(activity, EventListActivity.class);
                intent.putExtras(bundle);
                // The event list opens on request 3 and gets the current channel and device type
                // along with the credentials.
                activity.startActivityForResult(intent, 3);
                break;
            }
            case R.id.btnSound:
            case R.id.btn_sound:
                // autoStartFlag is the listening state; it turns on when the listen result
                // (message 96) arrives.
                if (activity.autoStartFlag) {
                    // Turning listening off takes effect at once here, while turning it on waits
                    // for message 96.
                    activity.autoStartFlag = false;
                    activity.camera.TK_stopSoundToPhone(activity.channel);
                    activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
                    activity.soundSwitchButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
                } else {
                    activity.startAudioToPhone(activity.camera, activity.channel, true);
                }
                break;
            case R.id.btnSpeaker:
            case R.id.btn_speaker:
                // Without the audio permission the click does nothing, so talkFlag keeps its
                // value.
                if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkAudioPermission(activity)) {
                    return;
                }
                if (activity.talkFlag) {
                    // Stopping clears both talk flags before the device stops receiving phone
                    // audio.
                    activity.talkFlag = false;
                    activity.talkingFlag = false;
                    activity.camera.TK_stopSoundToDevice(activity.channel);
                    activity.talkButton.setBackgroundResource(R.drawable.btn_call_on_switch);
                    activity.speakerSwitchButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
                } else {
                    // The buttons come back with the talk channel result (message 97).
                    activity.talkButton.setEnabled(false);
                    activity.speakerSwitchButton.setEnabled(false);
                    // The progress bar marks the wait while the talk channel opens.
                    activity.recordProgressBar.setVisibility(View.VISIBLE);
                    activity.camera.TK_startSoundToDevice(activity.channel);
                }
                break;
            case R.id.buttonRecording:
            case R.id.button_recording:
                if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkStoragePermission(activity)) {
                    return;
                }
                if (activity.recordingFlag) {
                    // Free space must be strictly over 300 MB; at exactly 300 the branch falls to
                    // the size toast.
                    activity.stopRecording();
                } else if (activity.getAvailableStorageMb() > 300L) {
                    // Files go to <external>/Record/<uid>/<yyyyMMdd_HHmmss>.mp4; the recording UI
                    // follows when RecordingStartTask reports the start (uiHandler message 0).
                    File recordPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Record/" + activity.devUid);
                    // mkdirs creates both Record and the uid folder when they are missing, and
                    // just returns false when they already exist.
                    recordPath.mkdirs();
                    String recordFile = recordPath.getAbsolutePath() + File.separator + LiveViewNewActivity.buildVideoFileName();
                    activity.recordProgressBar.setVisibility(View.VISIBLE);
                    // A delay of 0 runs the start at once. The task gets this listener so it can
                    // reach back to the activity.
                    TaskScheduler.schedule(new RecordingStartTask(this, recordFile), 0);
                } else {
                    Toast.makeText(activity, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buttonSnapshot:
            case R.id.button_snapshot:
                if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkStoragePermission(activity)) {
                    return;
                }
                // Without a mounted card or a camera the click does nothing, and no message is
                // sent.
                if (LiveViewNewActivity.isSdCardMounted() && activity.camera != null) {
                    // Pictures go to <external>/Snapshot/<uid>/<yyyyMMdd_HHmmss>.png.
                    File snapshotPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Snapshot/" + activity.devUid);
                    snapshotPath.mkdirs();
                    String snapshotFile = snapshotPath.getAbsolutePath() + File.separator + LiveViewNewActivity.buildPhotoFileName();
                    // The listener is set before the snapshot call so that OnSnapshotComplete
                    // reaches LiveViewCameraListener.
                    activity.camera.TK_setCameraListener(activity.cameraListener);
                    if (activity.camera.TK_setSnapshotByCurrentBitmap(activity.channel, snapshotFile, 0L)) {
                        // The tip message goes out only when the snapshot call returns true.
                        activity.messageHandler.sendEmptyMessage(98);
                    }
                }
                break;
            case R.id.buttonQVGA:
            case R.id.button_QVGA:
                // The quality panel hides itself after 5 s.
                activity.cancelQvgaTask();
                if (activity.qvgaFlag) {
                    // When the panel is already open, a second click closes it.
                    activity.resetQvgaUi();
                } else {
                    activity.qvgaFlag = true;
                    activity.qvgaButton.setBackgroundResource(R.drawable.btn_lv_qvga_h);
                    activity.landQvgaButton.setBackgroundResource(R.drawable.btn_lv_qvga_h);
                    // Highlights the button of the current quality level in the panel.
                    activity.updateResolutionButtons(activity.qualityLevel);
                    activity.showVideoQualityLayout();
                    // The future is kept so that cancelQvgaTask can stop the auto-hide later.
                    activity.qvgaFuture = TaskScheduler.schedule(activity.qvgaRunnable, 5000L);
                }
                break;
            // Quality levels: 1 max, 3 middle, 5 min.
            case R.id.btnMAX:
                activity.qualityLevel = 1;
                // The level is stored before changeQuality so that the panel highlights it the
                // next time it opens.
                activity.changeQuality(activity.qualityLevel);
                break;
            case R.id.btnMID:
                activity.qualityLevel = 3;
                activity.changeQuality(activity.qualityLevel);
                break;
            case R.id.btnMIN:
                activity.qualityLevel = 5;
                activity.changeQuality(activity.qualityLevel);
                break;
            case R.id.btnFullScreen:
                // Sensor landscape allows either landscape rotation; this branch does not set
                // landscapeFlag.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            // Video modes 0 to 3: bit 1 flips vertically, bit 2 mirrors horizontally.
            case R.id.buttonVertical:
            case R.id.button_vertical:
                if (activity.camera != null) {
                    // XOR toggles only the flip bit and keeps the mirror bit. For example, mode 2
                    // becomes 3 and mode 3 becomes 2. videoModeValue itself is not changed here.
                    videoMode = activity.videoModeValue ^ 1;
                    activity.camera.setVideoMode(activity.channel, (byte) videoMode);
                }
                break;
            case R.id.buttonHorizontal:
            case R.id.button_horizontal:
                if (activity.camera != null) {
                    // Toggles only the mirror bit. For example, mode 1 becomes 3 and mode 3
                    // becomes 1.
                    videoMode = activity.videoModeValue ^ 2;
                    activity.camera.setVideoMode(activity.channel, (byte) videoMode);
                }
                break;
            case R.id.rl_online:
                onOverlayClick();
                break;
            default:
                break;
        }
    }

    /**
     * The overlay over the video: when connected it starts the show (asking first to change a
     * weak password), when connecting it does nothing, after a wrong password it asks for the
     * password, otherwise it connects again.
     */
    private void onOverlayClick() {
        // connStatus is compared to localized resource text, so it must hold exactly those strings
        // for any of these branches to match.
        if (activity.getText(R.string.connstus_connecting).toString().equals(activity.connStatus)) {
            return;
        }
        if (activity.getText(R.string.connstus_connected).toString().equals(activity.connStatus)) {
            // Either the check is switched off or the current password passes ActivityHelper's
            // rule; in both cases the show starts without asking.
            if (activity.noPasswordCheck || ActivityHelper.isValidPassword(activity.deviceInfo.viewPassword)) {
                activity.cancel();
            } else {
                // The old password is kept so that a timed-out change can put newPassword back to
                // it.
                activity.previousPassword = activity.deviceInfo.viewPassword;
                QuestionDialog dialog = new QuestionDialog(activity, activity.getText(R.string.txt_modify_camera_password).toString(),
                        activity.getText(R.string.txt_modify_camera_password_ok).toString(),
                        activity.getText(R.string.txt_modify_camera_password_no).toString());
                dialog.setPasswordMode(true);
                dialog.setCanceledOnTouchOutside(false);
                // The activity is registered through a static setter, so it receives this dialog's
                // answer.
                QuestionDialog.setListener(activity);
                dialog.show();
            }
            return;
        }
        if (activity.getText(R.string.connstus_wrong_password).toString().equals(activity.connStatus)) {
            // A wrong password reopens the password prompt instead of reconnecting with the same
            // credentials.
            PasswordSaveListener.show(activity, activity.deviceInfo, activity.camera);
            return;
        }
        // Any other status, such as disconnected, reconnects: the session is closed first, then
        // opened again with the stored account and password.
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.playImage.setVisibility(View.GONE);
        activity.camera.TK_disconnect();
        activity.camera.TK_connect(activity.devUid, activity.deviceInfo.viewAccount, activity.deviceInfo.viewPassword);
    }
}
