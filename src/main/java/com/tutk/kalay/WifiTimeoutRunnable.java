/*
 * Hides the Wi-Fi setting activity's progress view and shows a short timeout toast; since it
 * touches views, it must run on the main thread.
 */
package com.tutk.kalay;

import android.view.View;
import android.widget.Toast;

import com.tutk.onf.R;

class WifiTimeoutRunnable implements Runnable {
    final WifiSettingActivity activity;

    WifiTimeoutRunnable(WifiSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.progressView.setVisibility(View.GONE);
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
    }
}
