/*
 * Starts an event search over the time range chosen on a wheel: the last 12 hours, the last day,
 * or a custom range entered through a dialog. For the two preset ranges it stores start and stop
 * epoch milliseconds on the EventListActivity, resets the counters when searching one channel,
 * starts either a one-channel or an all-channel search, then disables the screen button and slides
 * the search panel away. The custom choice only records searchType 2 and opens the dialog, leaving
 * the times, counters and panel untouched.
 */
package com.tutk.kalay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tutk.onf.R;

import java.util.Calendar;
import java.util.TimeZone;

class TimeRangeClickListener implements View.OnClickListener {
    final EventListActivity activity;

    TimeRangeClickListener(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Epoch milliseconds do not depend on the zone, but GMT fixes the field arithmetic: item 0
        // gives stop minus start of 43,200,000 ms, and item 1 gives exactly 86,400,000 ms with no
        // daylight shift.
        Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar stopTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        // Any wheel index other than 0, 1 or 2 skips every case, so start and stop stay at the
        // same instant and the search still runs.
        switch (activity.searchWheel.getCurrentItem()) {
            case 0:
                startTime.add(Calendar.HOUR_OF_DAY, -12);
                this.activity.searchType = 0;
                break;
            case 1:
                startTime.add(Calendar.DAY_OF_YEAR, -1);
                this.activity.searchType = 1;
                break;
            case 2:
                this.activity.searchType = 2;
                activity.showCustomSearchDialog();
                return;
        }
        activity.startTime = startTime.getTimeInMillis();
        activity.stopTime = stopTime.getTimeInMillis();
        // Only when deviceType is 2 and cameraChannel equals deviceChannels.size(), one past the
        // last channel index, does the all-channel search run, and the counters are not reset on
        // that path.
        if (activity.deviceType != 2) {
            this.activity.allCountText.setText("0");
            this.activity.fullTimeCountText.setText("0");
            this.activity.motionCountText.setText("0");
            this.activity.fullTimeCount = 0;
            this.activity.motionCount = 0;
            this.activity.startSearch(this.activity.startTime, this.activity.stopTime, this.activity.eventType, this.activity.cameraChannel);
        } else if (activity.cameraChannel == activity.deviceChannels.size()) {
            this.activity.startSearchAll(this.activity.startTime, this.activity.stopTime, this.activity.eventType);
        } else {
            this.activity.allCountText.setText("0");
            this.activity.fullTimeCountText.setText("0");
            this.activity.motionCountText.setText("0");
            this.activity.fullTimeCount = 0;
            this.activity.motionCount = 0;
            this.activity.startSearch(this.activity.startTime, this.activity.stopTime, this.activity.eventType, this.activity.cameraChannel);
        }
        // These lines run only for the preset ranges; HideAnimationListener is given this listener
        // so it can reach the activity when the animation ends.
        this.activity.screenButton.setEnabled(false);
        this.activity.panelShowing = false;
        Animation animationHide = AnimationUtils.loadAnimation(this.activity, R.anim.bottombar_slide_hide);
        animationHide.setAnimationListener(new HideAnimationListener(this));
        this.activity.searchLayout.startAnimation(animationHide);
        // The view is hidden right away, and the slide-out animation plays over that.
        this.activity.searchLayout.setVisibility(View.GONE);
    }
}
