/*
 * The static show builds the password prompt, wiring OK to a new PasswordSaveListener and cancel
 * to DismissClickListener; OK then checks the entry, saves it and reconnects. There are two
 * constructors: one takes the activity, device and camera from a DvrClickListener's activity, and
 * the other takes them directly, as show does.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.onf.R;

/**
 * Saves the view password typed after a wrong-password status and reconnects with it.
 */
class PasswordSaveListener implements View.OnClickListener {
    final Activity activity;
    final CameraInfo device;
    final CameraDevice camera;
    final EditText input;
    final AlertDialog dialog;

    PasswordSaveListener(DvrClickListener listener, EditText input, AlertDialog dialog) {
        this(listener.activity, listener.activity.device, listener.activity.camera, input, dialog);
    }

    PasswordSaveListener(Activity activity, CameraInfo device, CameraDevice camera, EditText input, AlertDialog dialog) {
        this.activity = activity;
        this.device = device;
        this.camera = camera;
        this.input = input;
        this.dialog = dialog;
    }

    /** The live and fisheye views' prompt after a wrong password: DvrClickListener's dialog. */
    static void show(Activity activity, CameraInfo device, CameraDevice camera) {
        // The theme wrapper gives the dialog the HoloAlertDialog style while the activity still
        // serves as its context.
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.HoloAlertDialog)).create();
        dialog.setIcon(android.R.drawable.ic_menu_more);
        // Inflated with no parent because setView attaches it to the dialog.
        View view = dialog.getLayoutInflater().inflate(R.layout.modify_dev_password, null);
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.txt_titiletip)).setText(activity.getText(R.string.txt_input_password));
        EditText input = (EditText) view.findViewById(R.id.edtText);
        view.findViewById(R.id.btnOK).setOnClickListener(new PasswordSaveListener(activity, device, camera, input, dialog));
        view.findViewById(R.id.btnCancel).setOnClickListener(new DismissClickListener(activity, dialog));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        String password = this.input.getText().toString();
        // Empty input shows a message and keeps this dialog open so the user can type again.
        if (password.length() == 0) {
            MessageDialog messageDialog = new MessageDialog(activity, activity.getText(R.string.tips_all_field_can_not_empty).toString(), activity.getText(R.string.ok).toString());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
            return;
        }
        // The password is written to the info record, the camera object and the database before
        // the dialog closes, so all three agree when the reconnect runs.
        device.viewPassword = password;
        camera.viewPassword = password;
        new CameraDatabase(activity).updatePassword(device.uid, password);
        this.dialog.dismiss();
        // Unlike the channel view's OK, no TK_start follows the reconnect here.
        camera.TK_disconnect();
        camera.TK_connect(device.uid, device.viewAccount, password);
    }
}
