package com.tutk.kalay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that passes every message to its callback.
 */
public class MessageHandler<T extends MessageHandler.HandlerCallback> extends Handler {
    private final T callback;

    public MessageHandler(T callback) {
        // Bound to the main looper, so callbacks always run on the UI thread, whichever thread
        // creates the handler or sends.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }

    /**
     * Receives the messages of a MessageHandler.
     */
    public interface HandlerCallback {
        void handleMessage(Message msg);
    }
}
