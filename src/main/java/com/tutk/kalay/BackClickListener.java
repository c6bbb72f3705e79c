/*
 * Click handler for a back control: reports RESULT_CANCELED to the caller of the given
 * SecurityPasswordActivity, then finishes that activity.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SecurityPasswordActivity activity;

    BackClickListener(SecurityPasswordActivity securityPasswordActivity) {
        this.activity = securityPasswordActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
