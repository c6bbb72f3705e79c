package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.onf.R;

/**
 * A question with OK and cancel buttons, answered to the ConnectRouterListener set with
 * setListener. Normally OK calls cancel() (go on) and the cancel button only closes the dialog
 * and cancels pendingTask; in password mode OK asks for the new password and the cancel button
 * calls cancel() (keep the password).
 */
public class QuestionDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Answers of a QuestionDialog.
     */
    public interface ConnectRouterListener {
        void cancel();

        /**
         * Does nothing by default, so listeners that never use password mode need not implement
         * it.
         */
        default void showModifySecurityCodeDialog() {
        }
    }

    /**
     * Static: the latest setListener applies to every QuestionDialog. It must be set before a
     * button is pressed.
     */
    private static ConnectRouterListener listener;
    /**
     * Static and shared by all dialogs. The cancel button of normal mode cancels it.
     */
    static PendingTask pendingTask;
    private String message;
    private String okText;
    private String cancelText;
    /**
     * Must be set before the dialog is first shown, because onCreate reads it when wiring the
     * cancel button.
     */
    private boolean passwordMode = false;

    public QuestionDialog(Context context, String message, String okText, String cancelText) {
        super(context);
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public static void setListener(ConnectRouterListener connectRouterListener) {
        listener = connectRouterListener;
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ok_cancel_warning_dialog);
        ((TextView) findViewById(R.id.tvText)).setText(message);
        Button ok = (Button) findViewById(R.id.btnOK);
        ok.setText(okText);
        ok.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.btnCancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(passwordMode ? this : new CancelDialogClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so the listener can open the next dialog.
        dismiss();
        if (v.getId() == R.id.btnOK && passwordMode) {
            listener.showModifySecurityCodeDialog();
        } else {
            listener.cancel();
        }
    }
}
