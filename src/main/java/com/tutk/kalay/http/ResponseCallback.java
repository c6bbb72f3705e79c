package com.tutk.kalay.http;

import c.K;
import c.f;
import c.g;

import java.io.IOException;

/**
 * Bridges one HTTP call back to the caller's callback and then to the shared push listener,
 * tagging the outcome with the request id.
 */
class ResponseCallback implements g {
    final HttpHelper helper;
    final HttpHelper.ResultCallback callback;
    final int requestId;

    ResponseCallback(HttpHelper helper, HttpHelper.ResultCallback callback, int requestId) {
        this.helper = helper;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void a(f call, IOException e) {
        // The caller's callback runs before the listener, so the listener is told only after
        // onFailure returns.
        callback.onFailure(e);
        if (helper.listener != null) {
            helper.listener.onResult(false, requestId);
        }
    }

    @Override
    public void a(f call, K response) throws IOException {
        callback.onSuccess(response);
        if (helper.listener != null) {
            // Only status 200 counts as success for the listener; any other code reports false
            // even though onSuccess already ran.
            if (response.f() == 200) {
                helper.listener.onResult(true, requestId);
            } else {
                helper.listener.onResult(false, requestId);
            }
        }
    }
}
