package com.tutk.kalay;

import android.view.View;

import com.tutk.onf.R;

/**
 * Runs when a password change gets no reply in time: hides the loading overlay, stops waiting
 * for the reply and tells the user.
 */
class HideOverlayRunnable implements Runnable {

    final NewMultiViewActivity activity;

    HideOverlayRunnable(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is cleared first, so a reply arriving later is no longer awaited.
        activity.isPasswordChanging = false;
        activity.loadingLayout.setVisibility(View.GONE);
        MessageDialog dialog = new MessageDialog(activity, activity.getText(R.string.txtTimeout).toString(),
                activity.getText(R.string.ok).toString());
        // The user has to dismiss it with the OK button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
