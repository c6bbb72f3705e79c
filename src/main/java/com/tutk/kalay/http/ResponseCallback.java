/*
 * Passes the HTTP client's result to the caller's ResultCallback and then to the helper's
 * listener, tagged with requestId. The listener is told success only for status 200, so a final
 * 204 or 404 both report false. If onSuccess throws, the listener is not called.
 */
package com.tutk.kalay.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class ResponseCallback implements Callback {
    final HttpHelper helper;
    final HttpHelper.ResultCallback callback;
    final int requestId;

    ResponseCallback(HttpHelper helper, HttpHelper.ResultCallback callback, int requestId) {
        this.helper = helper;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure(e);
        if (helper.listener != null) {
            helper.listener.onResult(false, requestId);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        callback.onSuccess(response);
        if (helper.listener != null) {
            if (response.code() == 200) {
                helper.listener.onResult(true, requestId);
            } else {
                helper.listener.onResult(false, requestId);
            }
        }
    }
}
