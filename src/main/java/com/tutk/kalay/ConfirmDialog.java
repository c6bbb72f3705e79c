package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.onf.R;

/**
 * Asks whether to change the security code of the camera at index; Yes hands over to the
 * callback's change-password dialog.
 */
public class ConfirmDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Shows the change-password dialog for the camera at index.
     */
    public interface DialogCallback {
        /**
         * index is passed back exactly as it was given to the constructor.
         */
        void showChangePasswordDialog(int index);
    }

    private DialogCallback callback;
    private int index;

    public ConfirmDialog(Context context, DialogCallback callback, int index) {
        super(context);
        this.callback = callback;
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ok_cancel_warning_dialog);
        ((TextView) findViewById(R.id.tvText)).setText(R.string.txt_Change_Password);
        Button ok = (Button) findViewById(R.id.btnOK);
        ok.setText(R.string.btnYes);
        ok.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.btnCancel);
        cancel.setText(R.string.btnNo);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closes before calling back, so the password dialog does not open on top of this one. No
        // only closes.
        dismiss();
        if (v.getId() == R.id.btnOK) {
            callback.showChangePasswordDialog(index);
        }
    }
}
