/*
 * Lets the user pick one of five motion-detection levels for the camera whose UUID came in the
 * intent. The list is filled from the device's current value and saved back when the title-bar
 * button is pressed. onCreate finds the camera in InitCamActivity.devices, registers iotcListener
 * and sends the read request. Replies arrive in iotcListener: 807 checks a row, and 805 with
 * result 0 closes the screen. onDestroy unregisters the listener, so no reply reaches a finished
 * activity.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.onf.R;

/**
 * Motion detection sensitivity of the device given by dev_uuid and dev_uid, on channel 0: read
 * with IO control 806 (reply 807: channel, sensitivity), saved with 804 (channel, sensitivity;
 * reply 805: result, 0 on success), after which the result is RESULT_OK.
 */
public class EventSettingsActivity extends Activity {

    /** Sensitivity values of the choices off, low, medium, high, maximum. */
    private static final int[] SENSITIVITY = {0, 25, 50, 75, 100};

    private CameraDevice camera;
    private ListView levelList;

    private InterfaceCtrl.SimpleIRegisterIOTCListener iotcListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveIOCtrlData(Camera camera, int avIndex, final int type, final byte[] data) {
            // ListView and activity calls must run on the UI thread, so the reply is handled in a
            // posted Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The length check guards the read at offset 4.
                    if (type == 807 && data.length >= 8) {
                        // The loop checks every row whose threshold the value reaches, and
                        // single-choice mode keeps only the last. For example, 60 checks rows 0, 1
                        // and 2 in turn and ends on medium; a negative value checks none.
                        int value = Packet.byteArrayToInt_Little(data, 4);
                        for (int i = 0; i < SENSITIVITY.length; i++) {
                            if (value >= SENSITIVITY[i]) {
                                levelList.setItemChecked(i, true);
                            }
                        }
                    } else if (type == 805 && data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 0) {
                        // Reached only for 805 with result 0; any other result leaves the screen
                        // open.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.titlebar);
        ((TextView) findViewById(R.id.bar_text)).setText(getText(R.string.txtEventSetting));
        Button saveButton = (Button) findViewById(R.id.bar_right_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked (-1) until a row is chosen or the 807 reply arrives, so pos
                // >= 0 keeps the SENSITIVITY index in range.
                int pos = levelList.getCheckedItemPosition();
                // camera is null when no device matched the UUID, including a missing extra, since
                // equalsIgnoreCase(null) is false.
                if (camera != null && pos >= 0) {
                    camera.TK_sendIOCtrlToChannel(0, 804, request(SENSITIVITY[pos]));
                }
            }
        });
        levelList = new ListView(this);
        levelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        levelList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, new CharSequence[]{
                getText(R.string.txt_motion_off), getText(R.string.txt_motion_low), getText(R.string.txt_motion_medium),
                getText(R.string.txt_motion_high), getText(R.string.txt_motion_max)}));
        setContentView(levelList);

        String devUuid = getIntent().getStringExtra("dev_uuid");
        for (CameraDevice cameraDevice : InitCamActivity.devices) {
            if (cameraDevice.getUUID().equalsIgnoreCase(devUuid)) {
                camera = cameraDevice;
                camera.TK_registerIOTCListener(iotcListener);
                // Reads the current level; the 807 reply checks the matching row.
                camera.TK_sendIOCtrlToChannel(0, 806, request(0));
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Stops replies from reaching levelList and finish() after the activity is gone.
            camera.TK_unregisterIOTCListener(iotcListener);
        }
    }

    /**
     * 8 bytes: channel 0, then the sensitivity.
     */
    private static byte[] request(int sensitivity) {
        // A new array is zero-filled, so bytes 0-3, the channel, stay 0 and the little-endian
        // value fills bytes 4-7.
        byte[] data = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(sensitivity), 0, data, 4, 4);
        return data;
    }
}
