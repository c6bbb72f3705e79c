/*
 * Result handler for JPushClient.mapUid requests. It logs the response on success and the
 * IOException on failure under JPushClient's tag, and changes no state.
 */
package com.melvirex.jpush;

import okhttp3.Response;

import com.tutk.kalay.http.HttpHelper.ResultCallback;
import com.tutk.utils.LogUtils;

import java.io.IOException;

final class MappingCallback implements ResultCallback
{
	@Override
	public void onSuccess(Response response) {
		LogUtils.I(JPushClient.TAG, "Mapping success = " + response.toString());
	}
	
	@Override
	public void onFailure(IOException exception) {
		LogUtils.E(JPushClient.TAG, "Mapping failed = " + exception.toString());
	}
}
