/*
 * Handles GCM data messages by reading the uid, alert, event_type, MSG and received_at fields from
 * the bundle. A uid the app no longer has is unmapped on the server. Otherwise a notification is
 * shown, with its style picked by the type PushNotifier stores for that device.
 */
package com.melvirex.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.tutk.kalay.AppLog;
import com.tutk.kalay.push.PushNotifier;

public class PushListenerService extends GcmListenerService
{
	private static final String TAG = PushListenerService.class.getSimpleName();
	private Context context;
	private String lastUid = "";
	
	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Log.d(TAG, "onMessageReceived");
		
		if (data != null) {
			// The application context is fetched again for each message and passed to every
			// PushNotifier call below.
			context = getApplicationContext();
			
			String dev_uid = data.getString("uid");
			String dev_alert = data.getString("alert");
			String dev_type = data.getString("event_type");
			String event = data.getString("MSG",null);
			// A missing received_at falls back to "0", which gives 0.0. A non-numeric value makes
			// Double.valueOf throw NumberFormatException before any notification.
			double eventTime = Double.valueOf(data.getString("received_at", "0"));
			Log.d("push gcm", "dev_uid= " + dev_uid + " dev_type = " + dev_type + " dev_alert = " + dev_alert + " event = " + event);
			boolean isExitsUID = PushNotifier.hasDevice(context, dev_uid);
			AppLog.log(TAG, "isExitsUID = " + isExitsUID);
			// An unknown uid gets a rm_mapping request through GcmUnmapper, and nothing is shown.
			if( isExitsUID == false )
			{
				//删除设备推送
				GcmUnmapper.unmapUid(context, dev_uid);
				
	        	return ;
			}
			
			// Type 1 shows the sound notification and type 2 the event notification, which also
			// takes the MSG text. Any other value shows the plain one.
			int devType = PushNotifier.getDeviceType(context, dev_uid);
			if( devType == 1)
			{
				PushNotifier.showSoundNotification(context, dev_uid, dev_alert, dev_type, eventTime);
			}
			else if( devType == 2)
			{
				PushNotifier.showEventNotification(context, dev_uid, dev_alert, dev_type, event, eventTime);
			}
			else
				PushNotifier.showNotification(context, dev_uid, dev_alert, dev_type, eventTime);
		}
	}
}
