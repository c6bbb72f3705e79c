/*
 * Camera autofocus callback that forwards one focus result to a Handler set beforehand. It sends a
 * message whose what is the given id and whose obj is the boxed success flag.
 */
package com.tutk.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String TAG = "AutoFocusHandler";
    private Handler handler;
    private int messageId;

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            // Deliver the focus result to the handler after a delay
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the handler makes each setHandler good for one callback. Without a fresh
            // setHandler call, the next focus result is only logged.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
