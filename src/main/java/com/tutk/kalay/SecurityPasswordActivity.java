/*
 * Finds the device's record in InitCamActivity.cameraList and its connection in
 * InitCamActivity.devices, then listens on that connection for 819. OK checks the three fields in
 * a fixed order; only when all checks pass does it send the change and keep the new code. On a
 * successful reply, the record, the connection and the database all take the new code before the
 * activity finishes.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

/**
 * Changes the security code (view password) of the device given by dev_uuid and dev_uid: the old
 * code must match, the new one is 6 to 20 letters and digits. The device answers 819 (result 0
 * on success); the new code is then stored and the result asks for a reconnect.
 */
public class SecurityPasswordActivity extends Activity {

    /**
     * Matched on both UUID and UID. It stays null when nothing matches, and changePassword then
     * reports a wrong old password.
     */
    private CameraInfo device;
    /**
     * Matched on UUID alone. It carries the listener registered in onCreate and removed in
     * onDestroy.
     */
    private CameraDevice camera;
    /**
     * Set only when a change is sent. onPasswordChanged treats null as failure, so a reply that
     * arrives without a request from this screen is not applied.
     */
    private String newPassword;
    private EditText oldPasswordText;
    private EditText newPasswordText;
    private EditText confirmPasswordText;

    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, int type, final byte[] data) {
            if (type == 819) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply shorter than 4 bytes counts as a failure. The work moves to the
                        // UI thread because it shows dialogs and finishes the activity.
                        onPasswordChanged(data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 0);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txt_Change_Password));
        ImageButton backButton = (ImageButton) findViewById(R.id.bar_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new BackClickListener(this));
        setContentView(R.layout.modify_security_code);

        String devUuid = getIntent().getStringExtra("dev_uuid");
        String devUid = getIntent().getStringExtra("dev_uid");
        for (CameraInfo info : InitCamActivity.cameraList) {
            // A missing extra matches nothing, since equalsIgnoreCase returns false for null.
            if (info.uuid.equalsIgnoreCase(devUuid) && info.uid.equalsIgnoreCase(devUid)) {
                device = info;
                break;
            }
        }
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            if (cameraDevice.getUUID().equalsIgnoreCase(devUuid)) {
                camera = cameraDevice;
                camera.TK_registerIOTCListener(iotcListener);
                break;
            }
        }

        oldPasswordText = (EditText) findViewById(R.id.edtOldPassword);
        newPasswordText = (EditText) findViewById(R.id.edtNewPassword);
        confirmPasswordText = (EditText) findViewById(R.id.edtConfirmPassword);
        findViewById(R.id.btnCancel).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // camera stays null when no device matched, and in that case no listener was registered.
        if (camera != null) {
            camera.TK_unregisterIOTCListener(iotcListener);
        }
    }

    private void changePassword() {
        String oldPassword = oldPasswordText.getText().toString();
        String password = newPasswordText.getText().toString();
        String confirm = confirmPasswordText.getText().toString();
        int tip;
        // The checks run in this order, and the first failure picks the message: empty fields,
        // wrong old code (also when no device was found), mismatch, unchanged code, then length
        // and characters. For example, a correct old code with "abc12" typed twice fails only the
        // last check.
        if (oldPassword.length() == 0 || password.length() == 0 || confirm.length() == 0) {
            tip = R.string.tips_all_field_can_not_empty;
        } else if (device == null || camera == null || !oldPassword.equals(device.viewPassword)) {
            tip = R.string.tips_old_password_is_wrong;
        } else if (!password.equals(confirm)) {
            tip = R.string.tips_new_passwords_do_not_match;
        } else if (password.equals(oldPassword)) {
            tip = R.string.tips_old_password_is_sametonewpwd;
        } else if (password.length() < 6 || password.length() > 20 || !ActivityHelper.isValidPassword(password)) {
            tip = R.string.txt_Change_Password;
        } else {
            newPassword = password;
            // Nothing changes locally here; the outcome is handled when 819 arrives.
            camera.changePassword(oldPassword, password);
            return;
        }
        new MessageDialog(this, getText(tip).toString(), getText(R.string.ok).toString()).show();
    }

    private void onPasswordChanged(boolean ok) {
        if (!ok || newPassword == null) {
            new MessageDialog(this, getText(R.string.txt_modify_camera_password_no).toString(),
                    getText(R.string.ok).toString()).show();
            return;
        }
        // The record, the connection object and the stored row are all updated so that they agree
        // on the new code.
        device.viewPassword = newPassword;
        camera.viewPassword = newPassword;
        new CameraDatabase(this).updatePassword(device.uid, newPassword);
        Intent result = new Intent();
        // RESULT_OK with need_reconnect is set only on this path; leaving through back or cancel
        // keeps the default result.
        result.putExtra("need_reconnect", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
