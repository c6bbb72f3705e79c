/*
 * Opens a rename dialog filled with the device's current nickname. Cancel only closes it. OK with
 * a non-empty name writes the name to the CameraInfo entry, to the camera object when there is
 * one, and to the database row.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.onf.R;

/**
 * Tapping the device picture renames the device: the name is stored in the list entry, the
 * camera and the database.
 */
class TouchLayoutClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    TouchLayoutClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // through setView.
        View view = dialog.getLayoutInflater().inflate(R.layout.modify_dev_name, null);
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.txt_titiletip)).setText(activity.getText(R.string.txtNickName));
        final EditText nameText = (EditText) view.findViewById(R.id.edtText);
        nameText.setText(activity.device.nickName);
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString();
                // An empty name shows a message and returns without dismissing, so the rename
                // dialog stays open for another try. A name made only of spaces has a length above
                // zero and is accepted.
                if (name.length() == 0) {
                    new MessageDialog(activity, activity.getText(R.string.tips_all_field_can_not_empty).toString(),
                            activity.getText(R.string.ok).toString()).show();
                    return;
                }
                CameraInfo device = activity.device;
                device.nickName = name;
                // The camera may be null. The list entry and the database are updated either way.
                if (activity.camera != null) {
                    activity.camera.nickName = name;
                }
                // Every column is written again from the entry's current fields, so only the
                // nickname changes value; the two empty strings are written as given.
                new CameraDatabase(activity).updateDevice(device.dbId, device.uid, device.nickName, "", "",
                        device.viewAccount, device.viewPassword, device.eventNotification, device.channel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
