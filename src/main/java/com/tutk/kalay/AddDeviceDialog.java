package com.tutk.kalay;

import android.app.Dialog;
import android.content.Context;

import com.tutk.onf.R;

/**
 * The plus button's choices: add by UID (btn_Nbcttr), scan a QR code (btn_Bcttr), cancel
 * (btn_cancel). NewMultiViewActivity sets the button listeners after show().
 */
public class AddDeviceDialog extends Dialog {

    public AddDeviceDialog(Context context) {
        super(context);
        // The layout must contain the three button ids the activity looks up after show().
        setTitle(R.string.dialog_AddCamera);
        setContentView(R.layout.add_device_dialog);
    }
}
