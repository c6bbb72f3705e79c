/*
 * Runnable that logs the selected channel, then asks the activity's camera to connect using the
 * device UID and the stored view account and password.
 */
package com.tutk.kalay;

import android.util.Log;

class DelayConnectTask implements Runnable
{
	final DvrLiveViewNewActivity activity;
	
	DelayConnectTask(DvrLiveViewNewActivity activity)
	{
		this.activity = activity;
	}
	
	public void run()
	{
		Log.i(DvrLiveViewNewActivity.TAG, "==== delayRunConnect Run ====mSelectedChannel = " + activity.selectedChannel);
		activity.camera.TK_connect(activity.devUid, activity.device.viewAccount, activity.device.viewPassword);
	}
	
}
