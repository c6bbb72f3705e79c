package com.tutk.kalay;

import android.os.Message;

/**
 * Callback of NewMultiViewActivity.taskHandler. That handler only runs posted tasks (thumbnail
 * loads, the long-press and the password timeout), so no message needs handling.
 */
class TaskHandlerCallback implements MessageHandler.HandlerCallback {

    final NewMultiViewActivity activity;

    TaskHandlerCallback(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Empty: any message sent to taskHandler is dropped, and only posted Runnables have an effect.
     */
    @Override
    public void handleMessage(Message msg) {
    }
}
