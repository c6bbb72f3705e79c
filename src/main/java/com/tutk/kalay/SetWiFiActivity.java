package com.tutk.kalay;

import android.content.Intent;
import android.os.Bundle;

import com.melvirex.jpush.JPushClient;

/**
 * Wi-Fi setup of a camera being added (AddDeviceActivity, router mode): the Wi-Fi screen on a
 * connection of its own, made from the add-device extras. Once the camera has taken the network,
 * the camera is mapped for push and saved, and the result carries "ssid", "ssidpw" and "db_id".
 */
public class SetWiFiActivity extends WifiSettingActivity {

    @Override
    CameraDevice openCamera() {
        Bundle extras = getIntent().getExtras();
        // This is a new connection, not one from the device list, because the camera has not been
        // saved yet.
        return new CameraDevice(extras.getString("dev_nickname"), extras.getString("dev_uid"), "admin", extras.getString("view_pwd"));
    }

    @Override
    void onWifiSet(String ssid, String password) {
        Bundle extras = getIntent().getExtras();
        // Mapping for push and saving happen only after the camera has accepted the network.
        JPushClient.mapUid(this, camera.uid);
        CameraDatabase database = new CameraDatabase(this);
        long dbId = database.addDevice(camera.nickName, camera.uid, "", "", "admin", camera.viewPassword, 3, 0, extras.getInt("dev_type"), 0);
        Intent intent = new Intent();
        intent.putExtra("ssid", ssid);
        intent.putExtra("ssidpw", password);
        intent.putExtra("db_id", dbId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The base class unregisters the listener first, then this activity's own connection is
        // closed.
        super.onDestroy();
        camera.TK_disconnect();
    }
}
