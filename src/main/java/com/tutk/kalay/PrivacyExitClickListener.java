/*
 * Handles the exit button of a dialog: it dismisses the dialog, stores the current version code
 * and a false privacy flag in shared preferences, then finishes the activity.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

import com.tutk.utils.SharedPreferenceUtils;

class PrivacyExitClickListener implements View.OnClickListener {
    final NewMultiViewActivity activity;
    final AlertDialog dialog;

    PrivacyExitClickListener(NewMultiViewActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // Both values are written before finish, so they are stored even though the screen then
        // closes.
        SharedPreferenceUtils.putPreference(this.activity, NewMultiViewActivity.VERSION_CODE_PREF_KEY, NewMultiViewActivity.currentVersionCode);
        SharedPreferenceUtils.putPreference(this.activity, NewMultiViewActivity.PRIVACY_PREF_KEY, false);
        this.activity.finish();
    }
}
