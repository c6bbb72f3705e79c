/*
 * Runnable that ends the live view's loading state: it hides the loading layout, clears its text
 * and enables the control buttons.
 */
package com.tutk.kalay;

import android.util.Log;
import android.view.View;

class LiveViewEnableUpdater implements Runnable {
   final LiveViewNewActivity activity;
  
  LiveViewEnableUpdater(LiveViewNewActivity act) { this.activity = act; }
  @Override
  public void run() {
    this.activity.loadingLayout.setVisibility(View.GONE);

    
    // loadingText may be null, so it is cleared only when it exists.
    if (this.activity.loadingText != null) {
      this.activity.loadingText.setText("");
    }
    this.activity.recordButton.setEnabled(true);
    this.activity.soundButton.setEnabled(true);
    this.activity.talkButton.setEnabled(true);
    this.activity.snapshotButton.setEnabled(true);
    this.activity.qvgaButton.setEnabled(true);


    this.activity.eventListButton.setEnabled(true);

    this.activity.settingsButton.setEnabled(true);

    // speechEnabled alone decides whether the four vertical and horizontal buttons, in both
    // layouts, are enabled or disabled; the other buttons are always enabled.
    if (this.activity.speechEnabled) {
      
      this.activity.verticalButton.setEnabled(true);
      this.activity.landVerticalButton.setEnabled(true);
      this.activity.horizontalButton.setEnabled(true);
      this.activity.landHorizontalButton.setEnabled(true);
    } else {
      this.activity.verticalButton.setEnabled(false);
      this.activity.landVerticalButton.setEnabled(false);
      this.activity.horizontalButton.setEnabled(false);
      this.activity.landHorizontalButton.setEnabled(false);
    } 
    
    Log.i("LiveViewNewActivity", "设置Enable-3：" + this.activity.speechEnabled);
  }
}
