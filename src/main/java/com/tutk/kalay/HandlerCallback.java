package com.tutk.kalay;

import android.os.Message;

/**
 * Callback of NewMultiViewActivity.handler2. That handler only runs posted tasks (thumbnail
 * loads, the long-press and the password timeout), so no message needs handling.
 */
class HandlerCallback implements MessageHandler.HandlerCallback {

    final NewMultiViewActivity activity;

    HandlerCallback(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
