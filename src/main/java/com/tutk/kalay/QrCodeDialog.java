package com.tutk.kalay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Shows the given view (the camera's UID as a QR code) in a dialog of the given style.
 */
public class QrCodeDialog extends Dialog {

    public QrCodeDialog(Context context, View view, int style) {
        super(context, style);
        // The content is fixed at construction. style is the theme passed to Dialog.
        setContentView(view);
    }
}
