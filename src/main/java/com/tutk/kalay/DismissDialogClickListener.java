/*
 * Click handler that only dismisses the given dialog; the click does not use the multi-view
 * activity it holds.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final AlertDialog dialog;

    DismissDialogClickListener(NewMultiViewActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
