/*
 * A clickable text span for the terms phrase. A click starts the terms page as a new activity on
 * top of NewMultiViewActivity.
 */
package com.tutk.kalay;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "terms" phrase of the privacy notice: opens TermsActivity.
 */
class TermsLinkSpan extends ClickableSpan {

    final NewMultiViewActivity activity;

    TermsLinkSpan(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(activity, TermsActivity.class));
    }
}
