/*
 * Runnable run when waiting on a channel times out. It clears isWaiting, posts TimeoutUiTask to
 * the UI thread, and then shows a timeout message dialog that a touch outside it cannot dismiss.
 */
package com.tutk.kalay;

import android.app.AlertDialog;

import com.tutk.onf.R;

class TimeoutDialogTask implements Runnable {
   final ChannelViewActivity activity;
  
  TimeoutDialogTask(ChannelViewActivity activity) { this.activity = activity; }
  @Override
  public void run() {
    AppLog.debug("ChannelViewActivity", "==== delayRunDlg Run ====");
    this.activity.isWaiting = false;
    
    this.activity.runOnUiThread(new TimeoutUiTask(this));
    
    AlertDialog dlg = new MessageDialog(this.activity, this.activity.getText(R.string.txtTimeout).toString(), this.activity.getText(R.string.ok).toString());
    
    dlg.setCanceledOnTouchOutside(false);
    dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
    dlg.show();
  }
}
