package com.tutk.kalay;

import android.os.Looper;
import android.view.View;

import com.tutk.onf.R;

/**
 * The password change got no reply (819) in time: the wait ends and a timeout message shows.
 * Scheduled off the UI thread, it moves itself onto it.
 */
class LiveViewDialogRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewDialogRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Called on a scheduler thread, it reposts itself and returns, so views are touched only
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        AppLog.log("LiveViewNewActivity", "==== delayRunDlg Run ====");
        // The change counts as failed, so no reply is awaited any more.
        activity.securityPending = false;
        // newPassword goes back to the password in use before the change.
        activity.newPassword = activity.previousPassword;
        activity.loadingLayout.setVisibility(View.GONE);
        MessageDialog dialog = new MessageDialog(activity, activity.getText(R.string.txtTimeout).toString(),
                activity.getText(R.string.ok).toString());
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
