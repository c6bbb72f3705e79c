/*
 * When the animation ends, hides the activity's search layout and clears panelShowing, so both
 * change only after the animation has finished; start and repeat events do nothing.
 */
package com.tutk.kalay;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final TimeRangeClickListener holder;

    HideAnimationListener(TimeRangeClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.holder.activity.searchLayout.setVisibility(View.GONE);
        this.holder.activity.panelShowing = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
