/*
 * Back dismisses the dialog without saving and is consumed by returning true; any other key
 * returns false and is left to the dialog's usual handling.
 */
package com.tutk.kalay;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the password dialog of the channel view.
 */
class ModifyPasswordKeyListener implements DialogInterface.OnKeyListener {
    final ModifyPasswordClickListener listener;

    ModifyPasswordKeyListener(ModifyPasswordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
