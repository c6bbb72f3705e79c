/*
 * Dispatches every click on the fisheye live view by view id and works directly on the activity's
 * fields. It toggles listening and talking, starts recording or a dewarped snapshot under external
 * storage, and opens or closes the quality menu and sets a level. It also switches dewarp mode,
 * turns to landscape, flips the video, opens the event list or device settings, and reconnects.
 * The flags (listening, talking, soundToDeviceStarted, recording, qualityMenuShown) live in the
 * activity and are changed only together with their button states here. On API 23+, a missing
 * permission returns before any state changes.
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

import java.io.File;

/**
 * Click handler of the fisheye live view in both orientations; the landscape layout has the same
 * ids for the buttons it shares with portrait.
 */
class FisheyeClickListener implements View.OnClickListener {
    final FisheyeLiveViewActivity activity;

    FisheyeClickListener(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Picks the drawable set, since a shared id can belong to a portrait or a landscape button.
     */
    private boolean portrait() {
        return activity.screenOrientation == FisheyeLiveViewActivity.ScreenOrientation.PORTRAIT;
    }

    /** Creates each missing level of the path under external storage, one mkdir at a time. */
    private static File makeDirs(String... names) {
        // For example, makeDirs("Record", uid) yields <external storage>/Record/<uid>. The mkdir
        // results are not checked, and the path is returned either way.
        File dir = Environment.getExternalStorageDirectory();
        for (String name : names) {
            dir = new File(dir, name);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    @Override
    public void onClick(View v) {
        FisheyeLiveViewActivity a = activity;
        switch (v.getId()) {
            case R.id.btn_sound:
                // Only the off path resets the icon here; turning on hands the work to
                // startSoundToPhone.
                if (a.listening) {
                    a.listening = false;
                    a.camera.TK_stopSoundToPhone(a.channel);
                    a.audioButton.setBackgroundResource(portrait() ? R.drawable.btn_tb_sound_switch : R.drawable.btn_land_sound_switch);
                } else {
                    a.listening = true;
                    a.startSoundToPhone(a.camera, a.channel, true);
                }
                break;
            case R.id.btn_speaker:
                if (a.talking) {
                    // Both talk flags are cleared before the device audio stops.
                    a.talking = false;
                    a.soundToDeviceStarted = false;
                    a.camera.TK_stopSoundToDevice(a.channel);
                    a.speakerButton.setBackgroundResource(portrait() ? R.drawable.btn_call_on_switch : R.drawable.btn_land_call_on_switch);
                } else {
                    if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkAudioPermission(a)) {
                        return;
                    }
                    // The reply (message 97) enables the button again and sets talking.
                    a.speakerButton.setEnabled(false);
                    a.recordingProgressBar.setVisibility(View.VISIBLE);
                    // soundToDeviceStarted is set right away, while talking waits for the reply.
                    a.soundToDeviceStarted = true;
                    a.camera.TK_startSoundToDevice(a.channel);
                }
                break;
            case R.id.button_recording:
                if (a.recording) {
                    // A click while recording only stops; the permission check and file setup
                    // below apply to starting.
                    a.stopRecording();
                    break;
                }
                if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkStoragePermission(a)) {
                    return;
                }
                // The file goes under Record/<uid>, with a name from buildRecordFileName.
                File recordDir = makeDirs("Record", a.uid);
                String recordFile = recordDir.getAbsolutePath() + File.separator + FisheyeLiveViewActivity.buildRecordFileName();
                // If the start fails, a toast is shown and no flag or button changes.
                if (!a.camera.TK_startRecordingForChannel(recordFile, true, a.channel, 0L)) {
                    Toast.makeText(a, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
                    break;
                }
                // While recording, snapshot and quality stay disabled and a new RecordTimer is
                // started for this recording.
                a.recording = true;
                a.recordingButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
                a.snapshotButton.setEnabled(false);
                a.qvgaButton.setEnabled(false);
                a.recordingLayout.setVisibility(View.VISIBLE);
                a.recordTimer = a.new RecordTimer();
                a.recordTimer.start();
                break;
            case R.id.button_snapshot:
                if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkStoragePermission(a)) {
                    return;
                }
                // Without a dewarp view, the click does nothing after the permission check.
                if (a.dewarpView == null) {
                    break;
                }
                // The picture is taken from the dewarp view as shown; onBitmapCaptured saves it.
                File snapshotDir = makeDirs("Snapshot", a.uid);
                a.snapshotPath = snapshotDir.getAbsolutePath() + File.separator + FisheyeLiveViewActivity.buildSnapshotFileName();
                // The listener is set before the capture request so the captured frame reaches the
                // activity; requestRender makes a frame be drawn to capture.
                a.dewarpView.setFrameListener(a);
                a.dewarpView.requestCapture(false);
                a.dewarpView.requestRender();
                break;
            case R.id.button_QVGA:
                // Any pending auto-hide is removed first, so at most one is queued. A second click
                // while the menu is open runs the hide at once.
                a.removeQvgaRunnable();
                if (a.qualityMenuShown) {
                    a.handler.post(a.qvgaRunnable);
                } else {
                    a.qualityMenuShown = true;
                    a.showQualityLayout();
                    a.qvgaButton.setBackgroundResource(R.drawable.btn_lv_qvga_h);
                    // The menu hides itself after 5 seconds without a choice.
                    a.handler.postDelayed(a.qvgaRunnable, 5000L);
                }
                break;
            case R.id.btnMAX:
                // MAX, MID and MIN store 1, 3 and 5 in qualityLevel and pass them to
                // setVideoQuality.
                a.qualityLevel = 1;
                a.setVideoQuality(a.qualityLevel);
                break;
            case R.id.btnMID:
                a.qualityLevel = 3;
                a.setVideoQuality(a.qualityLevel);
                break;
            case R.id.btnMIN:
                a.qualityLevel = 5;
                a.setVideoQuality(a.qualityLevel);
                break;
            case R.id.btn_DewarpMode:
                a.setBtnDewarpMode();
                break;
            case R.id.btn_FullScreen:
            // Both full-screen buttons only request landscape; the layout change follows the
            // configuration change.
            case R.id.btn_FullScreen_Hard:
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            // Video modes: bit 0 flips vertically, bit 1 mirrors horizontally.
            case R.id.button_vertical:
                // The XOR flips one bit of the current mode: mode 0 becomes 1, and mode 3 becomes
                // 2. videoMode itself is not written here.
                a.camera.setVideoMode(a.channel, (byte) (a.videoMode ^ 1));
                break;
            case R.id.button_horizontal:
                a.camera.setVideoMode(a.channel, (byte) (a.videoMode ^ 2));
                break;
            case R.id.btn_eventlist: {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", a.deviceInfo.uid);
                bundle.putString("dev_uuid", a.deviceInfo.uuid);
                bundle.putString("dev_nickname", a.deviceInfo.nickName);
                bundle.putString("conn_status", a.connStatus);
                bundle.putString("view_acc", a.deviceInfo.viewAccount);
                bundle.putString("view_pwd", a.deviceInfo.viewPassword);
                bundle.putInt("camera_channel", a.channel);
                bundle.putInt("dev_type", a.deviceInfo.devType);
                Intent intent = new Intent(a, EventListActivity.class);
                intent.putExtras(bundle);
                // Request code 3 marks the event list result, and 2 below marks the device
                // settings result.
                a.startActivityForResult(intent, 3);
                break;
            }
            case R.id.bar_right_imgBtn: {
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", a.deviceInfo.uid);
                bundle.putString("dev_uuid", a.deviceInfo.uuid);
                bundle.putString("view_pwd", a.deviceInfo.viewPassword);
                bundle.putString("conn_status", a.connStatus);
                Intent intent = new Intent(a, EditDeviceActivity.class);
                intent.putExtras(bundle);
                a.startActivityForResult(intent, 2);
                break;
            }
            case R.id.rl_online:
                // Connected: start the video (after the password check); connecting: wait;
                // wrong password: ask for it; otherwise connect again.
                if (a.getText(R.string.connstus_connected).toString().equals(a.connStatus)) {
                    // connStatus is compared with the localized strings, so it must hold text from
                    // these same resources.
                    new PasswordCheckRunnable(a).run();
                } else if (a.getText(R.string.connstus_wrong_password).toString().equals(a.connStatus)) {
                    PasswordSaveListener.show(a, a.deviceInfo, a.camera);
                } else if (!a.getText(R.string.connstus_connecting).toString().equals(a.connStatus)) {
                    // The old session is dropped before connecting again with the stored view
                    // account and password.
                    a.camera.TK_disconnect();
                    a.camera.TK_connect(a.uid, a.deviceInfo.viewAccount, a.deviceInfo.viewPassword);
                }
                break;
            default:
                break;
        }
    }
}
