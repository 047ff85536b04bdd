/*
 * Plain stand-in for the device Exchange app's service: it validates a host auth by asking the server
 * for its ActiveSync options, and answers with the result code and the highest protocol version that
 * both the server and the Exchange side here (Eas, the project's EasSyncClient) support. The start and
 * the tests bind it in place of the Exchange app's.
 */
package com.android.exchange;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.utility.EmailClientConnectionManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

public class EasService extends Service {
    private static final int NO_ERROR = -1;
    private static final int UNSPECIFIED_EXCEPTION = 0;
    private static final int IOERROR = 1;
    private static final int AUTHENTICATION_FAILED = 5;
    private static final int PROTOCOL_VERSION_UNSUPPORTED = 9;
    /**
     * The protocol versions that the Exchange side speaks, lowest first.
     */
    private static final List<String> SUPPORTED_VERSIONS = Arrays.asList("2.5", "12.0", "12.1", "14.0", "14.1");

    private final IEmailService.Stub binder = new IEmailService.Stub() {
        @Override
        public Bundle validate(HostAuthCompat hostAuthCompat) {
            HostAuth hostAuth = hostAuthCompat.toHostAuth();
            Bundle result = new Bundle();
            EmailClientConnectionManager connections = EmailClientConnectionManager.newInstance(EasService.this, new BasicHttpParams(), hostAuth);
            try {
                if (!TextUtils.isEmpty(hostAuth.mClientCertAlias)) {
                    connections.registerClientCert(EasService.this, hostAuth);
                }
                HttpOptions options = new HttpOptions(URI.create(EmailClientConnectionManager.makeScheme(hostAuth.shouldUseSsl(),
                        hostAuth.shouldTrustAllServerCerts(), hostAuth.mClientCertAlias) + "://" + hostAuth.mAddress + "/Microsoft-Server-ActiveSync"));
                options.addHeader("Authorization", "Basic " + Base64.encodeToString(
                        (hostAuth.mLogin + ":" + hostAuth.mPassword).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                HttpResponse response = new DefaultHttpClient(connections, new BasicHttpParams()).execute(options);
                int status = response.getStatusLine().getStatusCode();
                Header versions = response.getFirstHeader("MS-ASProtocolVersions");
                if (status == 200 && versions != null) {
                    String version = highest(versions.getValue());
                    result.putInt("validate_result_code", version == null ? PROTOCOL_VERSION_UNSUPPORTED : NO_ERROR);
                    result.putString("validate_protocol_version", version);
                } else {
                    result.putInt("validate_result_code", status == 401 ? AUTHENTICATION_FAILED : UNSPECIFIED_EXCEPTION);
                }
            } catch (IOException | CertificateException e) {
                result.putInt("validate_result_code", IOERROR);
            } finally {
                connections.shutdown();
            }
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The highest of the server's versions that the Exchange side supports; null when there is none.
     */
    private static String highest(String versions) {
        String highest = null;
        List<String> offered = Arrays.asList(versions.split(","));
        for (String version : SUPPORTED_VERSIONS) {
            if (offered.contains(version)) {
                highest = version;
            }
        }
        return highest;
    }
}
