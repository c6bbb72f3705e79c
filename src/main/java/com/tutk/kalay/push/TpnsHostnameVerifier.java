package com.tutk.kalay.push;

import com.tutk.utils.LogUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS hostname only when it appears as a substring of the currently selected push server
 * URL.
 */
final class TpnsHostnameVerifier implements HostnameVerifier {
    TpnsHostnameVerifier() {
    }

    public boolean verify(String hostname, SSLSession sslsession) {
        LogUtils.I("TPNSTask", "verify: hostname = " + hostname);
        // This is a substring test, so a hostname that is merely part of the URL text also passes.
        if (PushNotifier.serverUrl.contains(hostname)) {
            return true;
        }
        return false;
    }
}
