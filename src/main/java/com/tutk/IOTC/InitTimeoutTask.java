package com.tutk.IOTC;

import com.tutk.utils.TK_Listener;

import java.util.TimerTask;

/**
 * Fires when the licence server has not answered within 20 s: the init fails with -1, the code
 * VerifyTimeTask uses for a missing answer.
 */
class InitTimeoutTask extends TimerTask {
    private final TK_Listener listener;

    InitTimeoutTask(TK_Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The shared init timer is cancelled before the failure is reported.
        Camera.cancelInitTimer();
        if (listener != null) {
            listener.failure(-1);
        }
    }
}
