package com.tutk.kalay;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SecurityPasswordActivity activity;

    BackClickListener(SecurityPasswordActivity securityPasswordActivity) {
        this.activity = securityPasswordActivity;
    }

    @Override
    public void onClick(View v) {
        // Reports result code 0, which is RESULT_CANCELED.
        activity.setResult(0);
        activity.finish();
    }
}
