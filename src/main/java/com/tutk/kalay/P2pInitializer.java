package com.tutk.kalay;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.Camera;
import com.tutk.utils.TK_Listener;

/**
 * TK init: sets up the P2P SDK through Camera.TK_initIOTC with the app's licence key, which runs
 * the licence check first.
 */
public final class P2pInitializer {

    /**
     * Not meant to be instantiated; only the static init is used.
     */
    private P2pInitializer() {
    }

    public static void init(Context context) {
        // The outcome is only logged by InitListener; init itself returns nothing to the caller.
        Camera.TK_initIOTC(context, InitCamActivity.licenseKey, new InitListener());
    }

    /**
     * Logs the outcome of the init.
     */
    static class InitListener implements TK_Listener {
        @Override
        public void success() {
            Log.i("P2pInitializer", "TK_initIOTC success");
        }

        @Override
        public void failure(int errorCode) {
            Log.e("P2pInitializer", "TK_initIOTC failure, error = " + errorCode);
        }
    }
}
