/*
 * Handles FCM messages by scanning the data map for uid, alert, event_type, MSG and received_at. A
 * uid the app no longer has is unmapped on the server. Otherwise a notification is shown, with its
 * style picked by the device's stored type. A notification payload's title and body are only
 * logged.
 */
package com.melvirex.googlefcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.kalay.push.PushNotifier;

import java.util.Iterator;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	private final String TAG = MyFirebaseMessagingService.class.getSimpleName();
	private Context context;
	private String pendingUid = "";
	public MyFirebaseMessagingService(){}
	
	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();

		Log.i(TAG, "==onDeletedMessages==");
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

		Log.i(TAG, "==onMessageReceived==");
		
		// Fetched before the data check, so the context is set even for messages with no data.
		context = getApplicationContext();
		// When the data map is empty, the whole parse-and-notify block is skipped, and only the
		// notification logging below runs.
		if (remoteMessage != null && remoteMessage.getData().size() > 0) {
			String dev_uid = null;
			String dev_alert = null;
			String dev_type = null;
			String event = null;
			double eventTime = 0;
			
			// Keys outside the five listed are ignored, apart from the log line that every entry
			// gets.
			Iterator<Map.Entry<String, String>> iterator = remoteMessage.getData().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> pair = iterator.next();
				String key = pair.getKey();
				
				if ("uid".equals(key)) {
					dev_uid = pair.getValue();
				} else if ("alert".equals(key)) {
					dev_alert = pair.getValue();
				} else if ("event_type".equals(key)) {
					dev_type = pair.getValue();
				} else if ("MSG".equals(key)) {
					event = pair.getValue();
				} else if ("received_at".equals(key)) {
				
					// Double.valueOf throws NumberFormatException on a non-numeric value, which
					// ends the handler. When the key is absent, eventTime stays 0.
					eventTime = Double.valueOf(pair.getValue());
				}

				Log.i(TAG, "onMessageReceived Key=" + pair.getKey() + " Value=" + pair.getValue());
			}
			
			Log.d("push fcm", "dev_uid= " + dev_uid + " dev_type = " + dev_type + " dev_alert = " + dev_alert + " event = " + event);
			
			// The device check runs only for a non-empty uid. Without one, control goes straight
			// to the type lookup and notification with dev_uid still null.
			if (TextUtils.isEmpty(dev_uid) == false) {
				boolean isExitsUID = PushNotifier.hasDevice(context, dev_uid);
				Log.i(TAG, "isExitsUID = " + isExitsUID);
				// An unknown uid gets a rm_mapping request through FcmUnmapper, and nothing is
				// shown.
				if( isExitsUID == false )
				{
					//删除设备推送
					FcmUnmapper.unmapUid(context, dev_uid);
					Log.e(TAG, "---设备不存在，GoogleFcmPush.unmapping---");
					
		        	return ;
				}

			}
			
			// Same choice as the GCM handler: type 1 gets the sound notification and type 2 the
			// event notification with MSG. Anything else gets the plain one.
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
        
		// The notification part of the message is only logged and never displayed by this code.
		if (remoteMessage.getNotification() != null) {
			Log.i(TAG, "Message Notification getBody: " + remoteMessage.getNotification().getBody());
			Log.i(TAG, "Message Notification getTitle: " + remoteMessage.getNotification().getTitle());
		}
	}
}
