package com.tutk.utils;

/**
 * Outcome of Camera.TK_initIOTC(Context, String, TK_Listener): success once the SDK is set up,
 * failure with the error code otherwise.
 */
public interface TK_Listener {
    void success();

    void failure(int errorCode);
}
