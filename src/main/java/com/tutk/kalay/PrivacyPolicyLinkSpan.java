package com.tutk.kalay;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "privacy policy" phrase of the privacy notice: opens PrivacyPolicyActivity.
 */
class PrivacyPolicyLinkSpan extends ClickableSpan {

    final NewMultiViewActivity activity;

    PrivacyPolicyLinkSpan(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Nothing is dismissed here. The policy screen opens on top of the activity.
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
