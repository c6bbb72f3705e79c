package com.tutk.kalay;

/**
 * Shows the chosen quality in the menu and in the resolution text.
 */
class QualityTextRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    QualityTextRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // qualityLevel picks the highlighted button, and resolutionText1 is the text shown.
        activity.setQualityButtonColor(activity.qualityLevel);
        activity.setResolutionText(activity.resolutionText1);
    }
}
