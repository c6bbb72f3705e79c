/*
 * Result handler for JPushClient.syncMapping requests. It logs both success and failure at info
 * level under JPushClient's tag, and changes no state.
 */
package com.melvirex.jpush;

import okhttp3.Response;

import com.tutk.kalay.http.HttpHelper.ResultCallback;
import com.tutk.utils.LogUtils;

import java.io.IOException;

final class SyncMappingCallback implements ResultCallback {

	@Override
	public void onSuccess(Response response) throws IOException {
		LogUtils.I(JPushClient.TAG, "SyncMapping success = " + response.toString());
	}
	
	@Override
	public void onFailure(IOException exception) {
		LogUtils.I(JPushClient.TAG, "SyncMapping failed = " + exception.toString());
	}
}
