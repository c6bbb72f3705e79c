/*
 * Handles clicks on the DVR live view screen by acting on the shared DvrLiveViewNewActivity,
 * reading and writing its fields directly; it keeps no state of its own. Several controls have two
 * ids, and each such pair shares one case. Talk and listen start and stop the camera's audio
 * streams and keep the flags isSpeaking, isListening and isTalkOn in step with the button images.
 * Record and snapshot build a per-device, per-channel folder tree on external storage before
 * calling the camera. The rename and password dialogs pass this instance to separate listener
 * classes.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

import java.io.File;

class DvrClickListener implements View.OnClickListener {
   /**
    * Every case reads or changes the activity through this field. It is final and package-visible,
    * so any helper runnable or listener given this instance can reach the activity through it.
    */
   final DvrLiveViewNewActivity activity;
  
  DvrClickListener(DvrLiveViewNewActivity activity) { this.activity = activity; }
  
  @Override
  public void onClick(View v) {
    Bundle bundle;
    Intent it;
    // Holds the next video mode, which only the horizontal and vertical cases compute.
    int newMode = 0;
    switch (v.getId()) {
      case R.id.btnMAX:
        // Each quality button stores its level on the activity before applying it: 1 here, 3 for
        // MID and 5 for MIN. Later readers of videoQuality then see the chosen value.
        this.activity.videoQuality = 1;
        this.activity.setVideoQuality(this.activity.videoQuality);
        this.activity.resetHideTimer();
        break;

      case R.id.btnSpeaker:
      case R.id.btn_speaker:
        // On Android 6.0 (API 23) and later, a false result from checkAudioPermission ends the
        // click at once. The hide timer is not reset in that case.
        if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkAudioPermission(this.activity))
          return;  // 权限不足，直接返回
        this.activity.resetHideTimer();

        // Both call buttons are disabled while talk changes state; the stop branch and a refused
        // permission enable them again.
        this.activity.landCallButton.setEnabled(false);
        this.activity.callButton.setEnabled(false);

        // isSpeaking sets the direction. True stops talk; false starts it, but only if the
        // permission helper agrees.
        if (this.activity.isSpeaking) {
          this.activity.waitingView.setVisibility(View.GONE);
          // For devType 0, ending talk also turns off the audio coming to the phone and clears
          // isListening.
          if (this.activity.device.devType == 0) {
            this.activity.isListening = false;
            this.activity.camera.TK_stopSoundToPhone(this.activity.selectedChannel);
          } 
          this.activity.isSpeaking = false;
          this.activity.isTalkOn = false;

          this.activity.camera.TK_stopSoundToDevice(this.activity.selectedChannel);
          this.activity.landCallButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
          this.activity.callButton.setBackgroundResource(R.drawable.btn_call_on_switch);
          this.activity.landCallButton.setEnabled(true);
          this.activity.callButton.setEnabled(true);
        } else if (ActivityHelper.isPermissionGranted(this.activity.context)) {
          this.activity.waitingView.setVisibility(View.VISIBLE);
          // On devType 0, listening is stopped and its button images are reset before talk starts.
          // In this listener, talk and listen are never both started for that type.
          if (this.activity.device.devType == 0) {
            this.activity.isListening = false;
            this.activity.camera.TK_stopSoundToPhone(this.activity.selectedChannel);


            this.activity.updateListenState();
            this.activity.landCallButton.setEnabled(true);
            this.activity.soundButton.setEnabled(true);
            this.activity.landSoundButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
            this.activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
          }

          this.activity.isSpeaking = true;
          this.activity.isTalkOn = true;

          // The stop call just before the start means the outgoing audio is restarted, not started
          // a second time on the channel.
          this.activity.camera.TK_stopSoundToDevice(this.activity.selectedChannel);
          this.activity.camera.TK_startSoundToDevice(this.activity.selectedChannel);
        } else {

          // When permission is refused, only the toast shows and both call buttons are enabled
          // again. No flag changes.
          Toast.makeText(this.activity, this.activity.getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
          this.activity.landCallButton.setEnabled(true);
          this.activity.callButton.setEnabled(true);
        }
        break;

      case R.id.btnSound:
      case R.id.btn_sound:
        this.activity.resetHideTimer();
        
        // isListening sets the direction. True stops incoming audio; false starts it through the
        // activity's startListening.
        if (this.activity.isListening) {
          this.activity.camera.TK_stopSoundToPhone(this.activity.selectedChannel);
          this.activity.isListening = false;
          // For devType 0, stopping listening here also ends talk and clears isSpeaking.
          if (this.activity.device.devType == 0) {
            this.activity.camera.TK_stopSoundToDevice(this.activity.selectedChannel);
            this.activity.isSpeaking = false;
          } 
          
          this.activity.landSoundButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
          this.activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
        } else {
          
          // On devType 0, listening starts only after talk is ended and the call buttons are back
          // to their idle image.
          if (this.activity.device.devType == 0) {
            this.activity.isSpeaking = false;
            this.activity.camera.TK_stopSoundToDevice(this.activity.selectedChannel);
            this.activity.landCallButton.setBackgroundResource(R.drawable.btn_land_call_on_switch);
            this.activity.callButton.setBackgroundResource(R.drawable.btn_call_on_switch);
          } 
          this.activity.isListening = true;
          // isListening is set before the call because startListening receives it as its third
          // argument, which here is always true.
          this.activity.startListening(this.activity.camera, this.activity.selectedChannel, this.activity.isListening);
        } 
        break;


      //录像
      case R.id.buttonRecording:
      case R.id.button_recording:
        Log.i(DvrLiveViewNewActivity.TAG, "buttonRecording    onClick---mIsRecording:" + this.activity.isRecording);
        // Storage permission is checked before the hide timer is reset, so a refused permission
        // leaves the timer alone.
        if (Build.VERSION.SDK_INT >= 23 && !ActivityHelper.checkStoragePermission(this.activity))
          return;  // 权限不足，直接返回
        this.activity.resetHideTimer();
        // isRecording chooses between starting a new file and calling stopRecording. Stopping
        // skips the storage and codec checks; only the permission check above applies.
        if (!this.activity.isRecording) {
          // getAvailableStorageSize must return more than 300. Otherwise only the size toast
          // shows, and no button is locked.
          if (this.activity.getAvailableStorageSize() > 300L) {
            this.activity.waitingView.setVisibility(View.VISIBLE);

            // Recording is allowed only for six codec ids read from the current channel. Any other
            // id hides the waiting view and shows the format toast.
            if (this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 78 ||
                    this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 80 ||
                    this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 79 ||
                    this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 76 ||
                    this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 81 ||
                    this.activity.camera.TK_getVideoCodecId(this.activity.selectedChannel) == 82) {

              // Snapshot and QVGA controls stay locked while recording so the stream format cannot
              // change mid-file.
              this.activity.landSnapshotButton.setEnabled(false);
              this.activity.snapshotButton.setEnabled(false);
              // The flag is set here, before the scheduled task opens the file, so a quick second
              // click already takes the stop path.
              this.activity.isRecording = true;

              this.activity.camera.TK_startSoundToPhone(this.activity.selectedChannel, this.activity.isListening);

              this.activity.recordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);
              this.activity.landQvgaButton.setEnabled(false);
              this.activity.qvgaButton.setEnabled(false);

              this.activity.landRecordButton.setBackgroundResource(R.drawable.btn_lv_record_stop);

              // Files go under external storage in /Record/<devUid>/CH<n>/, where n is
              // selectedChannel + 1. For example, channel 0 writes into CH1.
              File root_path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
              File dev_path = new File(root_path.getAbsolutePath() + File.separator + this.activity.devUid);
              File ch_path = new File(dev_path.getAbsolutePath() + File.separator + "CH" + (this.activity.selectedChannel + 1));

              // mkdir creates a single level, so the root, device and channel folders are checked
              // in that order, parent first.
              if (!root_path.exists()) {
                try {
                  root_path.mkdir();
                } catch (SecurityException securityException) {}
              }
              if (!dev_path.exists()) {
                try {
                  dev_path.mkdir();
                } catch (SecurityException securityException) {}
              }

              if (!ch_path.exists()) {
                try {
                  ch_path.mkdir();
                } catch (SecurityException securityException) {}
              }

              String fileName = LiveViewNewActivity.buildVideoFileName();
              String recordFile = ch_path.getAbsolutePath() + File.separator + fileName;
              // The matching snapshot path replaces each "mp4" in the file name with "png". For
              // example, clip.mp4 becomes clip.png in the same folder.
              this.activity.snapshotPath = ch_path.getAbsolutePath() + File.separator + fileName.replace("mp4", "png");

              // Recording starts on TaskScheduler, not on the UI thread.
              TaskScheduler.schedule(new DvrStartRecordingRunnable(this, recordFile), 0);
            } else {
              this.activity.waitingView.setVisibility(View.GONE);
              Toast.makeText(this.activity.context, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
            } 
          } else {
            Toast.makeText(this.activity.context, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
          }
        } else {
          this.activity.stopRecording();
        }
        break;  

      case R.id.buttonSnapshot:
      case R.id.button_snapshot:
        // Here, unlike recording, the hide timer is reset before the storage permission check, so
        // it is reset even when the click ends at that check.
        this.activity.resetHideTimer();
        if (Build.VERSION.SDK_INT >= 23 &&
                !ActivityHelper.checkStoragePermission(this.activity))
          return;   // 权限不足，直接返回
        // If storage is not mounted, the click ends with no toast.
        if (LiveViewNewActivity.isSdCardMounted())
        {
          // Snapshots use the same three-level layout as recordings, but under /Snapshot/. For
          // example, channel 2 writes into CH3.
          File root_path = new File(Environment.getExternalStorageDirectory()
                  .getAbsolutePath() + "/Snapshot/");
          
          File dev_path = new File(root_path.getAbsolutePath() + 
              File.separator + this.activity.devUid);

          
          File ch_path = new File(dev_path.getAbsolutePath() + File.separator + "CH" + (this.activity.selectedChannel + 1));
          
          if (!root_path.exists()) {

            try
            {
              root_path.mkdir();
            } catch (SecurityException securityException) {}
          }

          
          if (!dev_path.exists()) {

            try
            {
              dev_path.mkdir();
            } catch (SecurityException securityException) {}
          }

          
          if (!ch_path.exists()) {

            try
            {
              ch_path.mkdir();
            } catch (SecurityException securityException) {}
          }

          // snapshotPath is the same field the recording case sets. Here it names the photo file
          // for TK_setSnapshotByCurrentBitmap.
          this.activity.snapshotPath = 
            ch_path.getAbsolutePath() + File.separator + 
            LiveViewNewActivity.buildPhotoFileName();




          if (this.activity.camera != null) {

            // The activity's camera listener is set before the snapshot request, so it is in place
            // for any callback the request triggers.
            this.activity.camera.TK_setCameraListener(this.activity.cameraListener);


            // The handler gets message 98 only on a true return. A false return gives no feedback
            // from this click.
            if (this.activity.camera.TK_setSnapshotByCurrentBitmap(this.activity.selectedChannel, this.activity.snapshotPath, 0L))
            {
              this.activity.handler.sendEmptyMessage(98);
            }
          } 
        } 
        break;


      case R.id.btnMIN:
        this.activity.videoQuality = 5;
        this.activity.setVideoQuality(this.activity.videoQuality);
        this.activity.resetHideTimer();
        break;
      // 切换 QVGA 状态
      case R.id.buttonQVGA:
      case R.id.button_QVGA:
        // updateQvgaLayout reads isQvgaShown, so the flag is changed before each call to it.
        if (this.activity.isQvgaShown) {
          this.activity.resetHideTimer();
          this.activity.qvgaButton.setBackgroundResource(R.drawable.btn_qvga_switch);
          this.activity.isQvgaShown = false;
          this.activity.updateQvgaLayout();
        } else {
          this.activity.resetHideTimer();
          // Opening the panel hides the other panels first. hideQvgaRunnable is then posted to run
          // 2000 ms later.
          this.activity.hideOtherPanels();
          this.activity.qvgaButton.setBackgroundResource(R.drawable.btn_lv_qvga_h);
          this.activity.isQvgaShown = true;
          this.activity.updateQvgaLayout();
          this.activity.handler.postDelayed(this.activity.hideQvgaRunnable, 2000L);
        }
        break;

      case R.id.tvTitle:
        // The title opens a dialog built from modify_dev_name with the channel-name prompt.
        // NicknameSaveListener receives the edit field and the dialog.
        if (this.activity.device != null) {
          // The dialog is themed with HoloAlertDialog through a ContextThemeWrapper rather than
          // with the activity's own theme.
          AlertDialog titleDlg = (new AlertDialog.Builder(new ContextThemeWrapper(this.activity,
                  R.style.HoloAlertDialog))).create();
          titleDlg.setIcon(android.R.drawable.ic_menu_more);

          LayoutInflater titleInflater = titleDlg.getLayoutInflater();
          View titleView = titleInflater.inflate(R.layout.modify_dev_name, null);
          titleDlg.setView(titleView);

          TextView titleText = (TextView)titleView.findViewById(R.id.txt_titiletip);
          titleText.setText(this.activity.getText(R.string.txtChannelName));

          EditText titleEdit = (EditText)titleView.findViewById(R.id.edtText);
          Button btnOk = (Button)titleView.findViewById(R.id.btnOK);
          Button btnCancel = (Button)titleView.findViewById(R.id.btnCancel);

          btnOk.setOnClickListener(new NicknameSaveListener(this, titleEdit, titleDlg));

          btnCancel.setOnClickListener(new DismissClickListener(this, titleDlg));


          titleDlg.show();
        } 
        break;

      case R.id.rl_online:
        // The click is ignored when onlineLayout is null, or below when the status is connecting.
        if (this.activity.onlineLayout == null) {

          return;
        }

        // connStatus holds localized display text, so each state is matched by comparing it with
        // the string resource. A null status matches none of them and reaches the reconnect at the
        // end.
        if (this.activity.getText(R.string.connstus_connecting).toString().equals(this.activity.connStatus)) {
          return;
        }





        // When already connected, a click restarts auto-run: the progress bar shows, the monitor
        // detaches from the camera, and two tasks are posted.
        if (this.activity.getText(R.string.connstus_connected).toString().equals(this.activity.connStatus)) {



          this.activity.progressBar.setVisibility(View.VISIBLE);
          this.activity.onlineLayout.setVisibility(View.VISIBLE);
          this.activity.offlineLayout.setVisibility(View.GONE);

          Log.e(DvrLiveViewNewActivity.TAG, "---progressBar show 2---");
          if (this.activity.monitor != null) {
            this.activity.monitor.TK_deattachCamera();
          }
          this.activity.startAutoRun();

          // autoStopRunnable runs after 1800000 ms, which is 30 minutes. AutoRunTask is posted
          // with no delay.
          this.activity.handler.postDelayed(this.activity.autoStopRunnable, 1800000L);
          this.activity.handler.postDelayed(new AutoRunTask(this.activity), 0L);
          return;
        } 


        // 错误密码的情况 弹出输入密码的窗口
        if (this.activity.getText(R.string.connstus_wrong_password).toString().equals(this.activity.connStatus)) {
          AlertDialog pwDlg = (new AlertDialog.Builder(new ContextThemeWrapper(this.activity,
                  R.style.HoloAlertDialog))).create();
          pwDlg.setIcon(android.R.drawable.ic_menu_more);

          LayoutInflater pwInflater = pwDlg.getLayoutInflater();
          View pwView = pwInflater.inflate(R.layout.modify_dev_password, null);
          pwDlg.setView(pwView);

          TextView pwTitle = (TextView)pwView.findViewById(R.id.txt_titiletip);
          pwTitle.setText(this.activity.getText(R.string.txt_input_password));

          EditText pwEdit = (EditText)pwView.findViewById(R.id.edtText);

          Button pwOk = (Button)pwView.findViewById(R.id.btnOK);

          Button pwCancel = (Button)pwView.findViewById(R.id.btnCancel);

          // PasswordSaveListener gets both the password field and the dialog; the cancel button
          // needs only the dialog.
          pwOk.setOnClickListener(new PasswordSaveListener(this, pwEdit, pwDlg));

          pwCancel.setOnClickListener(new DismissClickListener(this, pwDlg));


          pwDlg.show();
          return;
        } 
        // Any other status, including null, forces a new connection: disconnect, detach the
        // monitor, then post DelayConnectTask. If there is no camera, nothing happens.
        if (this.activity.camera != null) {
          this.activity.camera.TK_disconnect();
          if (this.activity.monitor != null) {
            this.activity.monitor.TK_deattachCamera();
          }
          this.activity.handler.postDelayed(new DelayConnectTask(this.activity), 0L);
        } 
        break;

      case R.id.bar_text:
        // Same layout and prompt as the title case, but OK saves through ChannelNameSaveListener
        // instead of NicknameSaveListener.
        if (this.activity.device != null) {
          AlertDialog dlg_chname = (new AlertDialog.Builder(new ContextThemeWrapper(this.activity,
                  R.style.HoloAlertDialog))).create();
          dlg_chname.setIcon(android.R.drawable.ic_menu_more);

          LayoutInflater inflater_chname = dlg_chname.getLayoutInflater();
          View view_chname = inflater_chname.inflate(R.layout.modify_dev_name, null);
          dlg_chname.setView(view_chname);

          TextView txtView = (TextView)view_chname.findViewById(R.id.txt_titiletip);
          txtView.setText(this.activity.getText(R.string.txtChannelName));

          EditText edtText = (EditText)view_chname.findViewById(R.id.edtText);

          Button btnOk = (Button)view_chname.findViewById(R.id.btnOK);

          Button btnCancel = (Button)view_chname.findViewById(R.id.btnCancel);

          btnOk.setOnClickListener(new ChannelNameSaveListener(this, edtText, dlg_chname));

          btnCancel.setOnClickListener(new DismissClickListener(this, dlg_chname));

          dlg_chname.show();
        } 
        break;

      case R.id.btnMID:
        this.activity.videoQuality = 3;
        this.activity.setVideoQuality(this.activity.videoQuality);
        this.activity.resetHideTimer();
        break;



      case R.id.btn_eventlist:
        // The event list gets the device's ids, nickname, view account and password, connection
        // status, channel and type as extras. Request code 3 marks its result when it returns.
        bundle = new Bundle();
        bundle.putString("dev_uid", this.activity.device.uid);
        bundle.putString("dev_uuid", this.activity.device.uuid);
        bundle.putString("dev_nickname", this.activity.device.nickName);
        bundle.putString("conn_status", this.activity.connStatus);
        bundle.putString("view_acc", this.activity.device.viewAccount);
        bundle.putString("view_pwd", this.activity.device.viewPassword);
        bundle.putInt("camera_channel", this.activity.selectedChannel);
        bundle.putInt("dev_type", this.activity.device.devType);
        
        it = new Intent();
        it.putExtras(bundle);
        it.setClass(this.activity, EventListActivity.class);
        this.activity.startActivityForResult(it, 3);
        break;

      case R.id.btnFullScreen:
        // onClick already runs on the UI thread, so runOnUiThread runs FullScreenTask at once
        // instead of queueing it.
        this.activity.runOnUiThread(new FullScreenTask(this));
        break;

        // 横向按钮（两个 id）
      case R.id.buttonHorizontal:
      case R.id.button_horizontal: {
        // In modes 0 to 3, the horizontal button toggles the 2 part (0↔2, 1↔3) and the vertical
        // button toggles the 1 part (0↔1, 2↔3). For example, mode 1 with horizontal gives 3. Any
        // other mode goes to 0, and with no camera the click does nothing.
        if (this.activity.camera == null) break;

        switch (this.activity.videoMode) {
          case 0: newMode = 2; break;
          case 1: newMode = 3; break;
          case 2: newMode = 0; break;
          case 3: newMode = 1; break;
          default: newMode = 0; break;
        }

        Log.i(DvrLiveViewNewActivity.TAG, "设置模式-左右：" + newMode);
        // Only the camera is sent the new mode. videoMode itself is not changed in this listener.
        this.activity.camera.setVideoMode(this.activity.selectedChannel, (byte) newMode);
        break;
      }

      case R.id.buttonVertical:
      case R.id.button_vertical: {
        if (this.activity.camera == null) break;

        switch (this.activity.videoMode) {
          case 0: newMode = 1; break;
          case 1: newMode = 0; break;
          case 2: newMode = 3; break;
          case 3: newMode = 2; break;
          default: newMode = 0; break;
        }

        Log.i(DvrLiveViewNewActivity.TAG, "设置模式-上下：" + newMode);
        this.activity.camera.setVideoMode(this.activity.selectedChannel, (byte) newMode);
        break;
      }

    } 
  }
}
