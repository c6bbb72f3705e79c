package com.tutk.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan activity when nothing has been scanned for five minutes; onActivity (a code
 * was read) ends the count.
 */
final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable;

    InactivityTimer(Activity activity) {
        // The posted callback holds the activity until it runs or is removed.
        finishRunnable = activity::finish;
        handler.postDelayed(finishRunnable, INACTIVITY_DELAY_MS);
    }

    void onActivity() {
        // This only cancels; nothing restarts the count afterwards.
        handler.removeCallbacks(finishRunnable);
    }
}
