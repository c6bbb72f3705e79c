package com.melvirex.googlefcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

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
		
	}
}
