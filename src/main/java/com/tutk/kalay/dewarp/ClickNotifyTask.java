/*
 * Posted to the view's handler so the click listener runs on that handler's thread instead of the
 * detector's timer thread.
 */
package com.tutk.kalay.dewarp;

class ClickNotifyTask implements Runnable {

    final GestureHandler gesture;

    ClickNotifyTask(GestureHandler callback) {
        this.gesture = callback;
    }

    @Override
    public void run() {
        gesture.view.mClickListener.OnClick();
    }
}
