package com.tutk.kalay;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Once the landscape tool bar is laid out, the PTZ down button is placed just above it. Runs
 * once per switch to landscape.
 */
class LiveViewLandscapeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LiveViewNewActivity activity;

    LiveViewLandscapeLayoutListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes leave the button alone; the next switch to
        // landscape adds it again.
        activity.toolbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom margin is the bar height plus 4 dp. For example, a 96 px bar at density 2 gives
        // 104 px.
        params.setMargins(0, 0, 0, activity.toolbarLayout.getHeight() + activity.dpToPx(activity, 4.0F));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        activity.ptzDownButton.setLayoutParams(params);
    }
}
