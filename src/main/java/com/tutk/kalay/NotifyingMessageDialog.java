package com.tutk.kalay;

import android.content.Context;
import android.view.View;

/**
 * A MessageDialog whose button also tells the listener set with setListener, if any.
 */
public class NotifyingMessageDialog extends MessageDialog {

    /**
     * Told when a NotifyingMessageDialog is closed by its button.
     */
    public interface SimpleDialogListener {
        void onDialogClosed(int which);

        void onRetry();
    }

    /**
     * Static: one listener serves every instance, and setting it replaces any earlier one until it
     * is set again.
     */
    private static SimpleDialogListener listener;

    public NotifyingMessageDialog(Context context, String message, String buttonText) {
        super(context, message, buttonText);
    }

    public static void setListener(SimpleDialogListener simpleDialogListener) {
        listener = simpleDialogListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener != null) {
            // Always reports 0, and only after the dialog has closed.
            listener.onDialogClosed(0);
        }
    }
}
