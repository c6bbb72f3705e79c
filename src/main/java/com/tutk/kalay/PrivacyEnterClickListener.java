package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

import com.tutk.utils.SharedPreferenceUtils;

/**
 * Enter of the privacy notice: records the acceptance for the running version code, then asks
 * for the permissions and starts the P2P service.
 */
class PrivacyEnterClickListener implements View.OnClickListener {
    final NewMultiViewActivity activity;
    final AlertDialog dialog;

    PrivacyEnterClickListener(NewMultiViewActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes first. Both preferences are then written before initPermissions
        // begins.
        this.dialog.dismiss();
        SharedPreferenceUtils.putPreference(this.activity, NewMultiViewActivity.VERSION_CODE_PREF_KEY, NewMultiViewActivity.currentVersionCode);
        SharedPreferenceUtils.putPreference(this.activity, NewMultiViewActivity.PRIVACY_PREF_KEY, true);
        this.activity.initPermissions();
    }
}
