package com.tutk.kalay.push;

import com.tutk.utils.LogUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Accepts a TLS hostname only when it appears as a substring of the currently selected push server
 * URL and the server's certificate is valid for it (the client's default check).
 */
final class TpnsHostnameVerifier implements HostnameVerifier {
    TpnsHostnameVerifier() {
    }

    public boolean verify(String hostname, SSLSession sslsession) {
        LogUtils.I("TPNSTask", "verify: hostname = " + hostname);
        // This is a substring test, so a hostname that is merely part of the URL text also passes.
        if (PushNotifier.serverUrl.contains(hostname)) {
            return OkHostnameVerifier.INSTANCE.verify(hostname, sslsession);
        }
        return false;
    }
}
