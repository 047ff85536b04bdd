/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): the HTTP
 * connection manager for Exchange servers, with the schemes http, https (default trust), httpts
 * (trusting every server certificate) and one for a client certificate. The client certificate of a
 * KeyChain alias is read from the platform key store, where the KeyChain keeps it.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.HostAuth;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class EmailClientConnectionManager extends ThreadSafeClientConnManager {
    private static final TrustManager[] TRUST_ALL = {new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};
    private static final char[] KEY_PASSWORD = "client".toCharArray();

    private EmailClientConnectionManager(HttpParams params, SchemeRegistry registry) {
        super(params, registry);
    }

    /**
     * The scheme name for the connection; a client certificate alias is written in hex, as a scheme
     * name takes letters and digits only.
     */
    public static String makeScheme(boolean useSsl, boolean trustAllServerCerts, String clientCertAlias) {
        String scheme = !useSsl ? "http" : trustAllServerCerts ? "httpts" : "https";
        if (!useSsl || TextUtils.isEmpty(clientCertAlias)) {
            return scheme;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : clientCertAlias.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return scheme + "+clientCert+" + hex;
    }

    public static EmailClientConnectionManager newInstance(Context context, HttpParams params, HostAuth hostAuth) {
        boolean ssl = hostAuth.shouldUseSsl();
        SchemeRegistry registry = new SchemeRegistry();
        try {
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), ssl ? 80 : hostAuth.mPort));
            registry.register(new Scheme("https", new SslSocketFactory(null, null), ssl ? hostAuth.mPort : 443));
            registry.register(new Scheme("httpts", new SslSocketFactory(null, TRUST_ALL), ssl ? hostAuth.mPort : 443));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return new EmailClientConnectionManager(params, registry);
    }

    /**
     * Adds the scheme that presents the host auth's client certificate.
     */
    public void registerClientCert(Context context, HostAuth hostAuth) throws CertificateException {
        byte[] key = android.security.KeyStore.getInstance().get("USRPKEY_" + hostAuth.mClientCertAlias);
        byte[] cert = android.security.KeyStore.getInstance().get("USRCERT_" + hostAuth.mClientCertAlias);
        if (key == null || cert == null) {
            throw new CertificateException("No client certificate " + hostAuth.mClientCertAlias);
        }
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
            PrivateKey privateKey = KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm())
                    .generatePrivate(new PKCS8EncodedKeySpec(key));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null);
            store.setKeyEntry(hostAuth.mClientCertAlias, privateKey, KEY_PASSWORD, new Certificate[]{certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, KEY_PASSWORD);
            getSchemeRegistry().register(new Scheme(makeScheme(true, hostAuth.shouldTrustAllServerCerts(), hostAuth.mClientCertAlias),
                    new SslSocketFactory(keyManagers.getKeyManagers(), hostAuth.shouldTrustAllServerCerts() ? TRUST_ALL : null),
                    hostAuth.mPort));
        } catch (GeneralSecurityException | IOException e) {
            throw new CertificateException(e);
        }
    }

    private static final class SslSocketFactory implements LayeredSocketFactory {
        private final SSLSocketFactory factory;

        SslSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws GeneralSecurityException {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            factory = context.getSocketFactory();
        }

        @Override
        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        @Override
        public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                    HttpParams params) throws IOException {
            Socket connected = socket != null ? socket : createSocket();
            if (localAddress != null || localPort > 0) {
                connected.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
            }
            connected.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
            connected.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return connected;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return true;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return factory.createSocket(socket, host, port, autoClose);
        }
    }
}
