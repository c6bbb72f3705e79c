/*
 * Runnable for when a fisheye live view wait times out. It clears the activity's progressShowing
 * flag and posts a ResetFlagRunnable to the UI thread. It then shows a timeout message dialog that
 * a touch outside cannot close.
 */
package com.tutk.kalay;

import android.app.AlertDialog;

import com.tutk.onf.R;

class DelayTimeoutDialogTask implements Runnable
{
	final FisheyeLiveViewActivity activity;
	
	DelayTimeoutDialogTask(FisheyeLiveViewActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		AppLog.log("FisheyeLiveViewActivity", "==== delayRunDlg Run ====");
		activity.progressShowing = false;
		activity.runOnUiThread(new ResetFlagRunnable(this));
		AlertDialog dialog = new MessageDialog(this.activity, this.activity.getText(R.string.txtTimeout)
				.toString(), this.activity.getText(R.string.ok).toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
		dialog.show();
	}
}
