package com.tutk.kalay;

import com.tutk.kalay.dewarp.ClickListener;

/**
 * Passes a tap on the dewarp view to the activity, which toggles the landscape bars.
 */
class DewarpGLViewListener implements ClickListener {
    /**
     * Keeps the activity for as long as the dewarp view keeps this listener.
     */
    final FisheyeLiveViewActivity activity;

    DewarpGLViewListener(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnClick() {
        activity.OnClick();
    }
}
