/*
 * When Firebase issues a new instance token, registers it with the push server. It builds a
 * cmd=client request carrying the FCM appid, udid, language, token and model, and runs it through
 * a DeviceSettingsApi task built with 0.
 */
package com.melvirex.googlefcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tutk.kalay.push.DeviceSettingsApi;
import com.tutk.kalay.push.PushNotifier;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{
	private final String TAG = MyFirebaseInstanceIdService.class.getSimpleName();
	@Override
	public void onTokenRefresh() {
		super.onTokenRefresh();
		
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "Refreshed token: " + refreshedToken);
        
        sendTokenToServer(refreshedToken);
	}
	
	private void sendTokenToServer(String token)
	{
		// Uses FcmUnmapper.appId, so registration and later unmapping report the same appid. The
		// token and the other values are appended without encoding.
		String url = PushNotifier.serverUrl
					+ "cmd=client"
					+ "&os=android"
					+ "&appid=" + FcmUnmapper.appId
					+ "&udid=" + PushNotifier.getUdid(this)
					+ "&lang=" + PushNotifier.getLanguage()
					+ "&token=" + token
					+ "&model=" + PushNotifier.getModel()
					+ "&dev=0";
		
		new DeviceSettingsApi(this, 0).execute(url, token);
	}
}
