package com.tutk.kalay;

import android.view.ViewTreeObserver;

/**
 * Saves the view pager height on every global layout pass.
 */
class ChannelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChannelViewActivity activity;

    ChannelLayoutListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        PrefsHelper.putInt(this.activity, "vp_height", this.activity.viewPager.getHeight());
    }
}
