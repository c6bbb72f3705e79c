package com.tutk.kalay;

import android.util.Log;

/**
 * Hides the loading view and enables the tools once live view is ready; it touches views, so it
 * must run on the UI thread.
 */
class LiveViewEnableUpdater implements Runnable {
   final LiveViewUiUpdater controller;
  
  LiveViewEnableUpdater(LiveViewUiUpdater ctrl) { this.controller = ctrl; }
  @Override
  public void run() {
    this.controller.activity.loadingLayout.setVisibility(8);

    
    // The loading text view may be absent, which is why it is null-checked, while the other views
    // are not.
    if (this.controller.activity.loadingText != null) {
      this.controller.activity.loadingText.setText("");
    }
    // All seven tool buttons are enabled unconditionally, whatever the speech state.
    this.controller.activity.firstToolButton.setEnabled(true);
    this.controller.activity.secondToolButton.setEnabled(true);
    this.controller.activity.thirdToolButton.setEnabled(true);
    this.controller.activity.fourthToolButton.setEnabled(true);
    this.controller.activity.fifthToolButton.setEnabled(true);


    this.controller.activity.sixthToolButton.setEnabled(true);

    this.controller.activity.seventhToolButton.setEnabled(true);

    // The four speech buttons follow speechEnabled both ways, so calling this again after the flag
    // changes corrects them.
    if (this.controller.activity.speechEnabled) {
      
      this.controller.activity.firstSpeechButton.setEnabled(true);
      this.controller.activity.secondSpeechButton.setEnabled(true);
      this.controller.activity.thirdSpeechButton.setEnabled(true);
      this.controller.activity.fourthSpeechButton.setEnabled(true);
    } else {
      this.controller.activity.firstSpeechButton.setEnabled(false);
      this.controller.activity.secondSpeechButton.setEnabled(false);
      this.controller.activity.thirdSpeechButton.setEnabled(false);
      this.controller.activity.fourthSpeechButton.setEnabled(false);
    } 
    
    Log.i("LiveViewNewActivity", "设置Enable-3：" + this.controller.activity.speechEnabled);
  }
}
