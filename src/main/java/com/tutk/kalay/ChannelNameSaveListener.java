/*
 * Validates and sends a channel rename from the DVR live view's dialog. An empty entry shows a
 * message and leaves the dialog open. Otherwise the name is stored on the activity for the reply
 * handling, packed into a 28-byte request sent on channel 0, and the dialog closes.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

/**
 * Sends a new name for the selected channel to the DVR: channel (4 bytes) and name (24 bytes).
 * The name is applied when the reply (1459) arrives.
 */
class ChannelNameSaveListener implements View.OnClickListener {
    final DvrClickListener listener;
    final EditText input;
    final AlertDialog dialog;

    ChannelNameSaveListener(DvrClickListener listener, EditText input, AlertDialog dialog) {
        this.listener = listener;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DvrLiveViewNewActivity activity = this.listener.activity;
        String name = this.input.getText().toString();
        if (name.length() == 0) {
            MessageDialog messageDialog = new MessageDialog(activity, activity.getText(R.string.tips_all_field_can_not_empty).toString(), activity.getText(R.string.ok).toString());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
            return;
        }
        activity.newChannelName = name;
        // Bytes 0..3 hold the channel index in little-endian order and bytes 4..27 hold the name.
        // Unused name bytes stay zero, and a longer name keeps only its first 24 bytes, so a
        // 30-byte name loses its last 6.
        byte[] data = new byte[28];
        System.arraycopy(Packet.intToByteArray_Little(activity.selectedChannel), 0, data, 0, 4);
        byte[] nameBytes = name.getBytes();
        System.arraycopy(nameBytes, 0, data, 4, Math.min(nameBytes.length, 24));
        activity.camera.TK_sendIOCtrlToChannel(0, 1458, data);
        this.dialog.dismiss();
    }
}
