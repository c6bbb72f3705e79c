/*
 * Collects a device UID, security code and nickname, validates them, then opens a trial connection
 * to the camera. startConnect shows a loading layer, posts a 20-second timeout on the shared
 * handler and connects a new CameraDevice with the fixed account "admin"; the IOTC listener,
 * handler callback and timeout runnable are each built with this activity. proceedAdd completes
 * the add either by starting SetWiFiActivity, whose result returns through onActivityResult, or by
 * saving the device to CameraDatabase and returning its details as the result. onDestroy cancels
 * the timeout and closes the trial session.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvirex.jpush.JPushClient;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

import java.util.Iterator;

public class AddDeviceActivity extends Activity implements View.OnClickListener, NotifyingMessageDialog.SimpleDialogListener, QuestionDialog.ConnectRouterListener {
    private final String viewAccount = "admin";
    private EditText uidEdit;
    private EditText securityCodeEdit;
    private EditText nickNameEdit;
    private ImageButton seePasswordButton;
    RelativeLayout loadingLayout;
    /**
     * Seeded from the launching intent, then replaced by the trimmed UID field text in checkInput.
     */
    String deviceUid = "";
    private String wifiSsid;
    private String wifiPassword;
    private String viewPassword = "";
    private String nickName = "";
    int devType = 0;
    CameraDevice camera = null;
    byte wifiEncryption = 0;
    int connectAttempts = 0;
    /**
     * True when the intent carried "apuid"; the confirm button then asks through a QuestionDialog
     * before connecting instead of connecting at once.
     */
    public boolean connectingRouter = false;
    /**
     * Set true by onRetry and false by cancel; both then restart the connection the same way.
     */
    public boolean waitingForRetry = false;
    public boolean passwordVisible = false;
    /**
     * Set by startConnect and cleared in onDestroy; while true the confirm button does nothing.
     */
    boolean connecting = false;
    /**
     * Created in onCreate; cancelTimeout and startConnect use it, so neither may run before
     * onCreate.
     */
    Handler handler = null;
    /**
     * Each of these three helpers is built with a reference to this activity.
     */
    private Runnable timeoutRunnable = new AddDeviceTimeoutRunnable(this);
    InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new AddDeviceIotcListener(this);
    private MessageHandler.HandlerCallback handlerCallback = new AddDeviceHandlerCallback(this);

    public AddDeviceActivity() {
    }

    /**
     * Restarts the connection with waitingForRetry cleared; onRetry does the same with it set.
     */
    @Override
    public void cancel() {
        this.waitingForRetry = false;
        this.startConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is excluded; proceedAdd starts SetWiFiActivity with request code 0, so its OK
        // result passes. The bundle matches proceedAdd's except that the SSID, Wi-Fi password and
        // database id come from the returned extras "ssid", "ssidpw" and "db_id".
        if (requestCode != 2 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            Bundle deviceInfo = new Bundle();
            deviceInfo.putString("dev_nickname", this.nickName);
            deviceInfo.putString("dev_uid", this.deviceUid);
            deviceInfo.putString("dev_name", "");
            deviceInfo.putString("dev_pwd", "");
            deviceInfo.putString("wifi_ssid", extras.getString("ssid"));
            deviceInfo.putString("wifi_password", extras.getString("ssidpw"));
            deviceInfo.putInt("wifi_enc", this.wifiEncryption);
            deviceInfo.putString("view_acc", "admin");
            deviceInfo.putString("view_pwd", this.viewPassword);
            deviceInfo.putInt("video_quality", 0);
            deviceInfo.putInt("camera_channel", 0);
            deviceInfo.putInt("dev_type", this.devType);
            deviceInfo.putLong("db_id", extras.getLong("db_id"));
            AppLog.debug("AddDeviceActivity", "==== dev_nickname ==== " + this.nickName);
            Intent resultIntent = new Intent();
            resultIntent.putExtras(deviceInfo);
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int selectionStart;
        switch (id) {
            case R.id.bar_right_imgBtn:
                InputMethodManager inputManager;
                // When a connection is already in progress, this case falls through to default and
                // the tap is ignored.
                if (!this.connecting) {
                    // Hides the keyboard from all three fields before any validation dialog can
                    // appear.
                    inputManager = (InputMethodManager) this.getSystemService("input_method");
                    inputManager.hideSoftInputFromWindow(this.nickNameEdit.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(this.uidEdit.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(this.securityCodeEdit.getWindowToken(), 0);
                    if (!this.connectingRouter) {
                        if (this.checkInput()) {
                            this.startConnect();
                        }
                    } else if (this.checkInput()) {
                        AlertDialog dialog = new QuestionDialog(this, this.getText(R.string.txt_connect_router).toString(), this.getText(R.string.btnYes).toString(), this.getText(R.string.btnNo).toString());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                        dialog.show();
                        QuestionDialog.setListener(this);
                    }
                    break;
                }
            default:
                break;
            case R.id.btn_addSetSeePW:
                // Saved and restored so the cursor stays where the user left it after the
                // transformation method changes.
                selectionStart = this.securityCodeEdit.getSelectionStart();
                this.passwordVisible = !this.passwordVisible;
                // Visible shows the code as plain text with the bt_see_n icon; hidden masks it
                // with the bt_see_h icon.
                if (this.passwordVisible) {
                    this.securityCodeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    this.seePasswordButton.setBackgroundResource(R.drawable.bt_see_n);
                } else {
                    this.securityCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    this.seePasswordButton.setBackgroundResource(R.drawable.bt_see_h);
                }

                this.securityCodeEdit.setSelection(selectionStart);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        // The title bar is a custom action bar view whose check button is the confirm button
        // handled in onClick.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);
        TextView titleText = (TextView) this.findViewById(R.id.bar_text);
        titleText.setText(this.getText(R.string.dialog_AddCamera));
        ImageButton checkButton = (ImageButton) this.findViewById(R.id.bar_right_imgBtn);
        checkButton.setBackgroundResource(R.drawable.btn_check);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setOnClickListener(this);
        this.setContentView(R.layout.add_device);
        this.handler = new MessageHandler<>(this.handlerCallback);
        this.loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_loading);
        this.loadingLayout.setVisibility(View.GONE);
        AppLog.debug("AddDeviceActivity", "isConRouter111 = " + this.connectingRouter);
        // Reset before the extras are read, so only an "apuid" extra can turn router mode on.
        this.connectingRouter = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // The three UID keys are checked in order and a later one overwrites an earlier one,
            // so "apuid" wins over "SCAN_RESULT", which wins over "uid"; for example, with both
            // "uid" and "apuid" present the apuid value is used and router mode is on.
            if (extras.containsKey("uid")) {
                this.deviceUid = extras.getString("uid");
            }

            if (extras.containsKey("SCAN_RESULT")) {
                this.deviceUid = extras.getString("SCAN_RESULT");
            }

            if (extras.containsKey("apuid")) {
                this.deviceUid = extras.getString("apuid");
                this.connectingRouter = true;
            }

            // Bundle.getInt returns 0 when the key is absent, so devType then stays 0.
            this.devType = extras.getInt("dev_tmptype");
            AppLog.debug("AddDeviceActivity", "DevType = " + this.devType);
        }

        this.uidEdit = (EditText) this.findViewById(R.id.edtUID);
        this.securityCodeEdit = (EditText) this.findViewById(R.id.edtSecurityCode);
        this.nickNameEdit = (EditText) this.findViewById(R.id.edtNickName);
        this.seePasswordButton = (ImageButton) this.findViewById(R.id.btn_addSetSeePW);
        this.seePasswordButton.setOnClickListener(this);
        ActivityHelper.setupEditText(this.nickNameEdit);
        this.uidEdit.setText(this.deviceUid);
    }

    @Override
    protected void onDestroy() {
        // Clears the connecting state, removes any pending timeout, unregisters the listener so
        // that no callbacks arrive after destroy, and closes a test session still open.
        this.connecting = false;
        this.cancelTimeout();
        if (this.camera != null) {
            AppLog.info("AddDeviceActivity", " ==== onDestroy ====");
            this.camera.TK_unregisterIOTCListener(this.iotcListener);
            this.camera.TK_disconnect();
        }

        super.onDestroy();
    }

    /**
     * Reads all three fields into the activity's state before testing them, so the values are kept
     * even when validation fails; the nickname is not trimmed but the UID and code are. Checks run
     * in order: any empty field, then a UID length other than exactly 20 (a 19-character UID shows
     * the character tip), then a case-insensitive match against InitCamActivity.devices. Only the
     * duplicate dialog gets this activity as its listener.
     */
    private boolean checkInput() {
        this.nickName = this.nickNameEdit.getText().toString();
        this.deviceUid = this.uidEdit.getText().toString().trim();
        this.viewPassword = this.securityCodeEdit.getText().toString().trim();
        if (this.deviceUid.length() != 0 && this.viewPassword.length() != 0 && this.nickName.length() != 0) {
            if (this.deviceUid.length() != 20) {
                AlertDialog dialog = new MessageDialog(this, this.getText(R.string.tips_dev_uid_character).toString(), this.getText(R.string.ok).toString());
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                dialog.show();
                return false;
            } else {
                boolean duplicated = false;
                Iterator<CameraDevice> iterator = InitCamActivity.devices.iterator();

                while (iterator.hasNext()) {
                    CameraDevice device = iterator.next();
                    if (this.deviceUid.equalsIgnoreCase(device.getUID())) {
                        duplicated = true;
                        break;
                    }
                }

                if (duplicated) {
                    AlertDialog dialog = new NotifyingMessageDialog(this, this.getText(R.string.txt_add_camera_duplicated).toString(), this.getText(R.string.ok).toString());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    NotifyingMessageDialog.setListener(this);
                    dialog.show();
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            AlertDialog dialog = new MessageDialog(this, this.getText(R.string.tips_all_field_can_not_empty).toString(), this.getText(R.string.ok).toString());
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dialog.show();
            return false;
        }
    }

    final void cancelTimeout() {
        // Removes only the pending timeout runnable from the handler; nothing else posted there is
        // touched.
        if (this.timeoutRunnable != null) {
            this.handler.removeCallbacks(this.timeoutRunnable);
        }

    }

    /**
     * Both paths put the same device keys in one bundle, with the view account fixed to "admin"
     * and quality and channel set to 0. With useWifiSetup the bundle goes to SetWiFiActivity under
     * request code 0 and this activity stays open; otherwise the UID is mapped for push, the
     * device is written to CameraDatabase, the returned row id is added as "db_id", and the bundle
     * becomes the OK result before finishing. Both paths return true.
     */
    boolean proceedAdd(boolean useWifiSetup) {
        Bundle deviceInfo = new Bundle();
        deviceInfo.putString("dev_nickname", this.nickName);
        deviceInfo.putString("dev_uid", this.deviceUid);
        deviceInfo.putString("dev_name", "");
        deviceInfo.putString("dev_pwd", "");
        deviceInfo.putString("wifi_ssid", this.wifiSsid);
        deviceInfo.putString("wifi_password", this.wifiPassword);
        deviceInfo.putInt("wifi_enc", this.wifiEncryption);
        deviceInfo.putString("view_acc", "admin");
        deviceInfo.putString("view_pwd", this.viewPassword);
        deviceInfo.putInt("video_quality", 0);
        deviceInfo.putInt("camera_channel", 0);
        deviceInfo.putInt("dev_type", this.devType);
        if (useWifiSetup) {
            Intent wifiIntent = new Intent(this, SetWiFiActivity.class);
            wifiIntent.putExtras(deviceInfo);
            this.startActivityForResult(wifiIntent, 0);
        } else {
            JPushClient.mapUid(this, this.deviceUid);
            CameraDatabase database = new CameraDatabase(this);
            long dbId = database.addDevice(this.nickName, this.deviceUid, "", "", "admin", this.viewPassword, 3, 0, this.devType, 0);
            deviceInfo.putLong("db_id", dbId);
            Toast.makeText(this, this.getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
            Intent resultIntent = new Intent();
            resultIntent.putExtras(deviceInfo);
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
        }

        return true;
    }

    private void startConnect() {
        // The old timeout is cancelled before a new one is posted, so only one is ever pending.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.connecting = true;
        this.cancelTimeout();
        // The timeout fires after 20000 ms unless cancelTimeout removes it first.
        this.handler.postDelayed(this.timeoutRunnable, 20000L);
        // A new CameraDevice is built on every attempt and replaces the field, so onDestroy acts
        // only on the latest one.
        this.camera = new CameraDevice(this.nickName, this.deviceUid, "admin", this.viewPassword);
        if (this.camera != null) {
            AppLog.debug("AddDeviceActivity", "==== mCamera.TK_registerIOTCListener(this) =====");
            // The listener is registered before TK_connect so callbacks raised during the connect
            // can reach it; channel 0 is then started.
            this.camera.TK_registerIOTCListener(this.iotcListener);
            this.camera.TK_connect(this.deviceUid, "admin", this.viewPassword);
            this.camera.TK_start(0);
        }

    }

    @Override
    public void onDialogClosed(int which) {
        // Returns the custom result code 21 with an empty intent and closes the screen.
        this.setResult(21, new Intent());
        this.finish();
    }

    @Override
    public void onRetry() {
        this.waitingForRetry = true;
        this.startConnect();
    }
}
