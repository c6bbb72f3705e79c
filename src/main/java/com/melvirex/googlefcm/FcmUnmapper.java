/*
 * Asks the push server to drop the mapping between this install's udid and one device uid. It
 * sends a rm_mapping command with the FCM appId through a DeviceSettingsApi task built with 2.
 */
package com.melvirex.googlefcm;

import android.content.Context;
import android.net.Uri;

import com.tutk.kalay.push.DeviceSettingsApi;
import com.tutk.kalay.push.PushNotifier;

public class FcmUnmapper 
{
	/**
	 * Sent as the appid for FCM requests, both here and in MyFirebaseInstanceIdService's
	 * registration.
	 */
	public static String appId = "com.example.demoapp(Fcm)";
	
	public static void unmapUid(Context context, String uid)
	{
		String serverUrl = PushNotifier.serverUrl;
		String appid = FcmUnmapper.appId;
		String udid = PushNotifier.getUdid(context);
		
		// Only uid goes through Uri.encode. The query text is appended straight to
		// PushNotifier.serverUrl, with no '?' added here.
		String url = serverUrl
					+ "cmd=rm_mapping"
					+ "&os=android"
					+ "&appid=" + appid
					+ "&udid=" + udid 
					+ "&uid=" + Uri.encode(uid)
					+ "&interval=0";
		
		DeviceSettingsApi des = new DeviceSettingsApi(context, 2);
		des.execute(url,uid);
	}
}
