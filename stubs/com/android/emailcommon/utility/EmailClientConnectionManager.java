/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): the HTTP
 * connection manager for Exchange servers. Signatures only; the Exchange accounts issue completes it.
 */
package com.android.emailcommon.utility;

import android.content.Context;

import com.android.emailcommon.provider.HostAuth;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import java.security.cert.CertificateException;

public class EmailClientConnectionManager extends ThreadSafeClientConnManager {
    private EmailClientConnectionManager(HttpParams params, SchemeRegistry registry) {
        super(params, registry);
    }

    public static String makeScheme(boolean useSsl, boolean trustAllServerCerts, String clientCertAlias) {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public static EmailClientConnectionManager newInstance(Context context, HttpParams params, HostAuth hostAuth) {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public void registerClientCert(Context context, HostAuth hostAuth) throws CertificateException {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }
}
