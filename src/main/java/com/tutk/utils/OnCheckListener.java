package com.tutk.utils;

/**
 * The licence server's answer, as VerifyTimeTask parses it: code, end time (seconds) and message.
 */
public interface OnCheckListener {
    /**
     * endTime is in seconds, so multiply it by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    void result(int code, long endTime, String msg);
}
