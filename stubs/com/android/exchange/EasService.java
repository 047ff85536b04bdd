/*
 * Plain stand-in for the device Exchange app's service: it validates a host auth by asking the server
 * for its ActiveSync options, and answers with the result code and the highest protocol version the
 * server offers. The start and the tests bind it in place of the Exchange app's.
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

public class EasService extends Service {
    private static final int NO_ERROR = -1;
    private static final int UNSPECIFIED_EXCEPTION = 0;
    private static final int IOERROR = 1;
    private static final int AUTHENTICATION_FAILED = 5;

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
                    result.putInt("validate_result_code", NO_ERROR);
                    result.putString("validate_protocol_version", highest(versions.getValue()));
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

    private static String highest(String versions) {
        String highest = null;
        for (String version : versions.split(",")) {
            if (highest == null || Double.parseDouble(version) > Double.parseDouble(highest)) {
                highest = version;
            }
        }
        return highest;
    }
}
