package com.tutk.IOTC;

import android.content.Context;

import com.tutk.utils.LogUtils;
import com.tutk.utils.OnCheckListener;
import com.tutk.utils.SharedPreferenceUtils;
import com.tutk.utils.TK_Listener;
import com.tutk.utils.VerifyTimeTask;

/**
 * The licence path of Camera.TK_initIOTC(Context, String, TK_Listener): asks the licence server
 * through VerifyTimeTask and sets up the SDK only if the licence is valid. Only then is the result
 * cached in the preferences; without an answer the 20 s timeout reports the failure.
 */
class InitTask implements Runnable, OnCheckListener {
    private final TK_Listener listener;
    private final String licence;
    private final Context context;

    InitTask(TK_Listener listener, String licence, Context context) {
        this.listener = listener;
        this.licence = licence;
        this.context = context;
    }

    @Override
    public void run() {
        // The timer is armed before the request, so a server that never answers still ends in
        // failure(-1).
        Camera.scheduleInitTimeout(listener);
        new VerifyTimeTask(licence, this).execute();
    }

    /**
     * The licence is valid when the server answers code 0 with an end time still to come.
     */
    @Override
    public void result(int code, long endTime, String msg) {
        // Cancelled first, so the timeout does not also report a failure after this answer.
        Camera.cancelInitTimer();
        LogUtils.I("IOTCamera", "[InitTask]-code = " + code + ", endTime = " + endTime + ", msg = " + msg);
        // endTime is in seconds, compared with currentTimeMillis / 1000. An endTime equal to the
        // current second already counts as expired.
        if (code != 0 || endTime <= System.currentTimeMillis() / 1000) {
            if (listener != null) {
                listener.failure(code);
            }
            return;
        }
        int ret = Camera.initSdk();
        if (ret < 0) {
            if (listener != null) {
                listener.failure(ret);
            }
            return;
        }
        // Cached only after initSdk succeeds; a failed check or init leaves the preferences as
        // they were.
        SharedPreferenceUtils.putPreference(context, Camera.versionCodeKeyPref, Camera.appVersionCode);
        SharedPreferenceUtils.putPreference(context, Camera.licenseKeyPref, true);
        if (listener != null) {
            listener.success();
        }
    }
}
