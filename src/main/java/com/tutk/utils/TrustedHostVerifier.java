/*
 * Hostname check used by VerifyTimeTask's HTTPS connection: a session passes only when the
 * requested host name equals one fixed string.
 */
package com.tutk.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class TrustedHostVerifier implements HostnameVerifier {
    final VerifyTimeTask task;

    TrustedHostVerifier(VerifyTimeTask timeTask) {
        this.task = timeTask;
    }

    @Override
    // javax.net.ssl.HostnameVerifier
    public boolean verify(String hostname, SSLSession sslSession) {
        return "verify.example".equals(hostname);
    }
}
