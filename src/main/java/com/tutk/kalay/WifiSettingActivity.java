package com.tutk.kalay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

/**
 * Sets the Wi-Fi network of a camera ("dev_uuid" and "dev_uid" extras, a camera of the list):
 * asks the camera for the access points it sees (IO 832, reply 833: count, then SWifiAp records)
 * into EditDeviceActivity.wifiApList, and sends the chosen one with its password (IO 834: ssid
 * (32), password (32), mode, enctype, 10 reserved bytes; reply 835: result, 0 for success). Each
 * request waits at most 20 seconds. On success the result is RESULT_OK with "need_reconnect", since
 * the camera rejoins the network; otherwise RESULT_CANCELED, always with an Intent.
 */
public class WifiSettingActivity extends Activity implements MessageHandler.HandlerCallback, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    View progressView;
    CameraDevice camera;
    Handler handler;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private EditText passwordEdit;
    private AVIOCTRLDEFs.SWifiAp selectedAp;
    private String selectedSsid;
    private Runnable timeoutRunnable = new WifiTimeoutRunnable(this);
    private WifiIotcListener iotcListener = new WifiIotcListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.txtSetWifi);
        setContentView(R.layout.wifi_setting);
        // The result is preset to RESULT_CANCELED with an Intent, so leaving by back or after a
        // timeout gives that result.
        setResult(RESULT_CANCELED, new Intent());
        progressView = findViewById(R.id.wifi_progress);
        listView = (ListView) findViewById(R.id.wifi_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        handler = new MessageHandler<>(this);
        // Subclasses override openCamera. The extras must match a listed camera, since the result
        // is used without a null check.
        camera = openCamera();
        camera.TK_registerIOTCListener(iotcListener);
        // The timeout starts before connecting, so a channel that never comes up also times out.
        waitForReply();
        if (camera.isChannelConnected(0)) {
            camera.TK_sendIOCtrlToChannel(0, 832, new byte[8]);
        } else {
            // The list is asked for once the channel is up (message CONNECTED).
            camera.TK_connect(camera.uid, camera.viewAccount, camera.viewPassword);
            camera.TK_start(0);
        }
    }

    @Override
    protected void onDestroy() {
        // This keeps the timeout from firing after the activity is gone.
        handler.removeCallbacks(timeoutRunnable);
        camera.TK_unregisterIOTCListener(iotcListener);
        super.onDestroy();
    }

    /**
     * The camera of the list named by the extras.
     */
    CameraDevice openCamera() {
        Bundle extras = getIntent().getExtras();
        for (CameraDevice device : InitCamActivity.devices) {
            if (device.getUUID().equalsIgnoreCase(extras.getString("dev_uuid")) && device.getUID().equalsIgnoreCase(extras.getString("dev_uid"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * The camera took the network: the caller reconnects it.
     */
    void onWifiSet(String ssid, String password) {
        Intent intent = new Intent();
        intent.putExtra("need_reconnect", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void waitForReply() {
        progressView.setVisibility(View.VISIBLE);
        // Only one timeout is ever pending, and each request restarts the full 20 seconds.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 20000L);
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] data = (byte[]) msg.obj;
        switch (msg.what) {
            // A CONNECTED message carries no data.
            case Camera.CONNECTION_STATE_CONNECTED:
                camera.TK_sendIOCtrlToChannel(0, 832, new byte[8]);
                break;
            case 833:
                handler.removeCallbacks(timeoutRunnable);
                progressView.setVisibility(View.GONE);
                // The list is replaced on each reply, not added to.
                EditDeviceActivity.wifiApList.clear();
                adapter.clear();
                int count = Packet.byteArrayToInt_Little(data, 0);
                // Each SWifiAp record is 36 bytes after the 4-byte count. For example, a 76-byte
                // reply holds 2 records, and a larger count stops at what fits.
                for (int i = 0; i < count && 4 + 36 * (i + 1) <= data.length; i++) {
                    AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(data, 4 + 36 * i);
                    EditDeviceActivity.wifiApList.add(ap);
                    // Adapter row i and wifiApList entry i always describe the same access point.
                    adapter.add(ssidText(ap.ssid));
                }
                break;
            case 835:
                handler.removeCallbacks(timeoutRunnable);
                progressView.setVisibility(View.GONE);
                // The first int of the reply is 0 on success. Any other value shows a toast and
                // keeps the screen open for another try.
                if (Packet.byteArrayToInt_Little(data, 0) == 0) {
                    // The password is read again from the dialog's field, which still holds what
                    // was sent.
                    onWifiSet(selectedSsid, passwordEdit.getText().toString());
                } else {
                    Toast.makeText(this, getText(R.string.tips_edit_camera_fail), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * An access point was chosen: its password is asked for.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same position indexes both lists, because they are filled together.
        selectedAp = EditDeviceActivity.wifiApList.get(position);
        selectedSsid = adapter.getItem(position);
        // A new field is made for each dialog, and onClick reads the latest one.
        passwordEdit = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(selectedSsid)
                .setView(passwordEdit)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * OK of the password dialog: the access point and password go to the camera.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The 76 bytes are 32 for the ssid, 32 for the password, 1 for mode, 1 for enctype and 10
        // reserved. Unfilled bytes stay 0, so values shorter than 32 bytes end with a NUL.
        byte[] data = new byte[76];
        // The text is encoded with the default charset and cut at 32 bytes, which can split a
        // multi-byte character.
        byte[] ssid = selectedSsid.getBytes();
        byte[] password = passwordEdit.getText().toString().getBytes();
        System.arraycopy(ssid, 0, data, 0, Math.min(ssid.length, 32));
        System.arraycopy(password, 0, data, 32, Math.min(password.length, 32));
        data[64] = selectedAp.mode;
        data[65] = selectedAp.enctype;
        // The timeout starts before sending, so a reply cannot arrive before it is armed.
        waitForReply();
        camera.TK_sendIOCtrlToChannel(0, 834, data);
    }

    // The SSID ends at the first NUL of its 32 bytes.
    private static String ssidText(byte[] ssid) {
        int length = 0;
        while (length < ssid.length && ssid[length] != 0) {
            length++;
        }
        return new String(ssid, 0, length);
    }
}
