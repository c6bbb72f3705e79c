package com.melvirex.jpush;

import c.K;

import com.tutk.kalay.http.HttpHelper.ResultCallback;
import com.tutk.utils.LogUtils;

import java.io.IOException;

final class SyncMappingCallback implements ResultCallback {

	@Override
	public void onSuccess(K response) throws IOException {
		LogUtils.I(JPushClient.TAG, "SyncMapping success = " + response.toString());
	}
	
	@Override
	public void onFailure(IOException exception) {
		LogUtils.I(JPushClient.TAG, "SyncMapping failed = " + exception.toString());
	}
}
