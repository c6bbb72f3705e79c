/*
 * Save handler for a nickname dialog: non-empty text that differs from the device's nickname
 * updates the label, the device object and the camera database, then the dialog closes. Empty text
 * shows a message dialog and leaves the edit dialog open.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;

class NicknameSaveListener implements View.OnClickListener {
    final DvrClickListener owner;
    final EditText input;
    final AlertDialog dialog;

    NicknameSaveListener(DvrClickListener owner, EditText input, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String newText = this.input.getText().toString();
        AlertDialog messageDialog;
        if (newText.length() == 0) {
            messageDialog = new MessageDialog(this.owner.activity, this.owner.activity.getText(R.string.tips_all_field_can_not_empty).toString(), this.owner.activity.getText(R.string.ok).toString());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            messageDialog.show();
            // If the input lacks focus, focus is requested and the message just shown is dismissed
            // at once; it stays up only when the input was already focused.
            if (!this.input.isFocused()) {
                this.input.requestFocus();
                messageDialog.dismiss();
            }
        } else {
            // Case is ignored, so changing 'cam' to 'Cam' saves nothing but still closes the
            // dialog.
            if (!newText.equalsIgnoreCase(this.owner.activity.device.nickName)) {
                this.owner.activity.nickNameText.setText(newText);
                this.owner.activity.device.nickName = newText;
                new CameraDatabase(this.owner.activity).updateDevice(this.owner.activity.device.dbId, this.owner.activity.device.uid, this.owner.activity.device.nickName, "", "", this.owner.activity.device.viewAccount, this.owner.activity.device.viewPassword, this.owner.activity.device.eventNotification, this.owner.activity.device.channel);
            }
            this.dialog.dismiss();
        }
    }
}
