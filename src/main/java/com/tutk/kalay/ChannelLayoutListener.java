/*
 * On every global layout pass, saves the view pager's current height under 'vp_height',
 * overwriting the previous value, so the stored height follows the latest layout.
 */
package com.tutk.kalay;

import android.view.ViewTreeObserver;

import com.tutk.utils.SharedPreferenceUtils;

class ChannelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChannelViewActivity activity;

    ChannelLayoutListener(ChannelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        SharedPreferenceUtils.putPreference(this.activity, "vp_height", this.activity.viewPager.getHeight());
    }
}
