/*
 * Click listener that dismisses the dialog it was built with; the click does nothing else.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final Object owner;
    final AlertDialog dialog;

    DismissClickListener(Object owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
