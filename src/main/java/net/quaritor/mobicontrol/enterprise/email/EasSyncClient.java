/*
 * Talks over HTTP to an EAS server for one account, using the receiving host settings taken at
 * construction. Every request is built by buildRequest. An OPTIONS probe (sendOptionsRequest) must
 * run before any command POST, because it sets protocolVersion, which addCommonHeaders sends with
 * each command. startFolderSync chains a new client, the OPTIONS probe and one FolderSync command,
 * and reports through a result bundle under "validate_result_code". validateAccount first asks the
 * exchange service through a proxy on newer platforms, then falls back to the OPTIONS probe when
 * no result code is set and no version is known.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Slog;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.utility.EmailClientConnectionManager;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.FolderSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EasSyncClient implements EmailSyncService {

    /**
     * Sent as the User-Agent header on every request; built once per process from the platform
     * release string.
     */
    private static final String userAgent = "Android/" + Build.VERSION.RELEASE + "-EAS-2.0";
    private final Context context;
    private final String deviceId;
    private final Account account;
    private final HostAuth hostAuth;
    /**
     * Null until an OPTIONS response has been parsed. It then holds the chosen version, used for
     * the MS-ASProtocolVersion header and by validateAccount to tell whether a probe already
     * succeeded.
     */
    private String protocolVersion;

    EasSyncClient(@NotNull Context context, @NotNull Account account, @NotNull String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        this.account = account;
        // Only the receiving host settings are used: server address, login, password, SSL flags
        // and client certificate alias.
        this.hostAuth = account.mHostAuthRecv;
    }

    /**
     * The connect timeout is fixed at 20000 ms while the read timeout comes from the caller;
     * createClient passes 30000 ms.
     */
    private static HttpClient createHttpClient(EmailClientConnectionManager mgr, int timeout) {
        HttpParams params = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return new DefaultHttpClient(mgr, params);
    }

    /**
     * Stores an error code under "validate_result_code" for 200, 401, 403, 404 and 500, with 404
     * read as an unsupported protocol version. Any other status leaves the bundle as it was, so an
     * earlier value, such as the UNSPECIFIED_EXCEPTION preset in startFolderSync, stays.
     */
    private static void applyHttpStatus(@NotNull Bundle result, int resultCode) {

        if (resultCode == HttpStatus.SC_OK) {
            result.putInt(
                    "validate_result_code", EmailErrorCode.NO_ERROR.getNativeError()
            );
        } else {
            switch (resultCode) {
                case HttpStatus.SC_UNAUTHORIZED:
                    result.putInt(
                            "validate_result_code", EmailErrorCode.AUTHENTICATION_FAILED.getNativeError()
                    );
                    break;

                case HttpStatus.SC_FORBIDDEN:
                    result.putInt(
                            "validate_result_code", EmailErrorCode.ACCESS_DENIED.getNativeError()
                    );
                    break;

                case HttpStatus.SC_NOT_FOUND:
                    result.putInt(
                            "validate_result_code", EmailErrorCode.PROTOCOL_VERSION_UNSUPPORTED.getNativeError()
                    );
                    break;

                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    result.putInt(
                            "validate_result_code",
                            EmailErrorCode.AUTHENTICATION_FAILED_OR_SERVER_ERROR.getNativeError()
                    );
                default:
                    break;
            }
        }
    }

    /**
     * Unwraps a gzip body when Content-Encoding says gzip, compared case-insensitively. If reading
     * the entity fails it logs and returns whatever stream it had, which may be null.
     */
    private static InputStream openResponseStream(@NotNull HttpResponse response) {
        InputStream is = null;

        try {
            is = response.getEntity().getContent();

            Header h = response.getFirstHeader("Content-Encoding");
            if (h != null && "gzip".equals(h.getValue().toLowerCase(Locale.getDefault()))) {
                is = new GZIPInputStream(is);
            }
        } catch (IllegalStateException | IOException e) {
            Slog.e("soti-mdm-service", "Exception: " + e);
        }

        return is;
    }

    /**
     * Targets the exchange service by both action and package, so the intent resolves only within
     * that package.
     */
    private EmailServiceProxy getEmailServiceProxy() {
        Intent service = new Intent("com.android.email.EXCHANGE_INTENT");
        return createServiceProxy(service, "com.android.exchange");
    }

    private EmailServiceProxy createServiceProxy(Intent service, String packageName) {
        service.setPackage(packageName);
        return new EmailServiceProxy(context, service);
    }

    /**
     * Picks from the comma-separated MS-ASProtocolVersions header the last of the five known
     * versions in header order, not the highest. "2.5,12.0,14.1" gives "14.1", while "14.1,12.0"
     * gives "12.0". With no known entry it throws PROTOCOL_VERSION_UNSUPPORTED and leaves
     * protocolVersion untouched.
     */
    private void determineEasProtocolVersion(@NotNull Bundle result, @NotNull Header versionsHeader) throws MessagingException {
        Slog.d("soti-mdm-service", "[determineEasProtocolVersion] +++ ");
        String supportedVersions = versionsHeader.getValue();
        String[] supportedVersionsAsParts = supportedVersions.split(",");

        String easVersion = null;
        for (String version : supportedVersionsAsParts) {
            if (version.equals("2.5")
                    || version.equals("12.0")
                    || version.equals("12.1")
                    || version.equals("14.0")
                    || version.equals("14.1")) {
                easVersion = version;
            }
        }

        if (easVersion == null) {
            Slog.w("soti-mdm-service", "No supported EAS versions: " + supportedVersions);
            throw new MessagingException(EmailErrorCode.PROTOCOL_VERSION_UNSUPPORTED.getNativeError());
        }

        if (!easVersion.equals(this.protocolVersion)) {
            this.protocolVersion = easVersion;
        }

        result.putString("validate_protocol_version", this.protocolVersion);

        Slog.i("soti-mdm-service", "[determineEasProtocolVersion] protocolVersion=" + protocolVersion);
    }

    /**
     * A null or empty cmd yields an OPTIONS request to the bare endpoint. Otherwise it builds a
     * POST with Cmd, User, DeviceId and DeviceType query parameters; "FolderSync" gives
     * "?Cmd=FolderSync&User=" plus the encoded login, then the device id and
     * "&DeviceType=Android". Both kinds carry Basic authorization and the User-Agent. Only the
     * POST gets the protocol, content-type and gzip headers and the payload as its body.
     */
    private HttpUriRequest buildRequest(@Nullable CharSequence cmd, @Nullable byte[] payload) {
        HttpUriRequest req = null;
        String authString = hostAuth.mLogin + ":" + hostAuth.mPassword;
        // The login:password pair is turned to bytes with the platform default charset and
        // Base64-encoded without line wraps, so it fits in one header value.
        String cs = "Basic "
                + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        String us = "&User=" + Uri.encode(hostAuth.mLogin) + "&DeviceId=" + deviceId
                + "&DeviceType=Android";
        // The URI scheme depends on the SSL flag, the trust-all flag and the client certificate
        // alias together.
        String scheme = EmailClientConnectionManager.makeScheme(
                hostAuth.shouldUseSsl(), hostAuth.shouldTrustAllServerCerts(), hostAuth.mClientCertAlias
        );

        String makeUriBase = scheme + "://" + hostAuth.mAddress
                + "/Microsoft-Server-ActiveSync";

        if (TextUtils.isEmpty(cmd)) {
            req = new HttpOptions(URI.create(makeUriBase));
        } else {
            String makeUriCmd = makeUriBase + "?Cmd=" + cmd + us;
            req = new HttpPost(URI.create(makeUriCmd));
        }

        req.addHeader("Authorization", cs);
        req.addHeader("User-Agent", userAgent);

        if (!TextUtils.isEmpty(cmd) && (req instanceof HttpPost)) {
            addCommonHeaders(req);
            ((HttpPost) req).setEntity(new ByteArrayEntity(payload));
        }

        return req;
    }

    /**
     * Reads protocolVersion, so sendOptionsRequest must already have succeeded on this instance.
     */
    private void addCommonHeaders(HttpUriRequest req) {
        req.setHeader("MS-ASProtocolVersion", this.protocolVersion);
        req.addHeader("Content-Type", "application/vnd.ms-sync.wbxml");
        req.addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void validateAccount(Bundle result) throws MessagingException {
        // On LOLLIPOP and later the exchange service validates first and fills the bundle. A
        // RemoteException from it is rethrown as a MessagingException.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            try {
                Slog.d("soti-mdm-service", ">> Validating EAS account using email proxy ..!");
                getEmailServiceProxy().validate(result, new HostAuthCompat(account.mHostAuthRecv));
            } catch (RemoteException e) {
                throw new MessagingException("Failed to validate", e);
            }
        }

        // The generic probe runs when the bundle holds 0 or no code and no positive version is
        // known. protocolVersion starts as null, so below LOLLIPOP the probe runs unless the
        // caller's bundle already holds a nonzero code.
        if ((result.getInt("validate_result_code", 0) == 0) &&
                (protocolVersion == null || Double.valueOf(protocolVersion) <= 0)) {
            Slog.d("soti-mdm-service", ">> Validating EAS account using generic method ..!");
            validateWithGenericMethod(result);
        }
    }

    @Override
    public Bundle startFolderSync() throws MessagingException {
        Slog.i("soti-mdm-service", "[startFolderSync] - begin");
        Bundle result = new Bundle();
        // Preset, and set again when an exception ends the sync, so that a failure never leaves an
        // empty bundle or the OPTIONS probe's success code.
        result.putInt(
                "validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError()
        );

        // A new client is built on each call, and the OPTIONS probe must come first because it
        // sets protocolVersion for the FolderSync headers; the status returned by
        // performFolderSync is not used, only its bundle entries.
        try {
            HttpClient client = createClient();
            sendOptionsRequest(result, client);
            performFolderSync(result, client);
        } catch (Exception e) {
            e.printStackTrace();
            result.putInt(
                    "validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError()
            );
        }

        Slog.i("soti-mdm-service", "[startFolderSync] - end");
        return result;
    }

    /**
     * Certificate problems and I/O failures become bundle codes instead of exceptions. A
     * MessagingException from the probe, for missing headers or no known version, passes to the
     * caller.
     */
    private void validateWithGenericMethod(Bundle result) throws MessagingException {
        try {
            HttpClient client = createClient();
            sendOptionsRequest(result, client);

        } catch (CertificateException e) {
            Slog.e("soti-mdm-service", "Failed validating email account, err: " + e);
            result.putInt(
                    "validate_result_code", EmailErrorCode.CERTIFICATE_VALIDATION_ERROR.getNativeError()
            );

        } catch (ClientProtocolException e) {
            Slog.e("soti-mdm-service", "Failed validating email account, err: " + e);
            Slog.e("soti-mdm-service", "+++++++++++ FIXME +++++++++++++");
            e.printStackTrace();

        } catch (IOException e) {
            Slog.e("soti-mdm-service", "Failed validating email account, err: " + e);
            result.putInt(
                    "validate_result_code", EmailErrorCode.IOERROR.getNativeError()
            );
        }
    }

    /**
     * The status is stored before the headers are checked. So a 401 without version headers still
     * leaves AUTHENTICATION_FAILED in the bundle when the exception is thrown. Both headers must
     * be present even though only the versions header is parsed.
     */
    private void sendOptionsRequest(Bundle result, HttpClient client) throws IOException, MessagingException {
        HttpUriRequest optionsRequest = buildRequest(null, null);

        HttpResponse response = client.execute(optionsRequest);

        int code = response.getStatusLine().getStatusCode();
        applyHttpStatus(result, code);

        Header commands = response.getFirstHeader("MS-ASProtocolCommands");
        Header versions = response.getFirstHeader("MS-ASProtocolVersions");

        if (commands == null || versions == null) {
            Slog.d("soti-mdm-service", "+++++++++++++++++++++++++++++++++++++++++++++++++");
            Slog.e("soti-mdm-service", "[validateAccount] >> OPTIONS response without commands or versions");
            Slog.d("soti-mdm-service", "+++++++++++++++++++++++++++++++++++++++++++++++++");

            throw new MessagingException(EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
        }
        determineEasProtocolVersion(result, versions);
    }

    /**
     * Sends one FolderSync using the sync key of a stored account with the same server address and
     * login. It uses "0" when no such account exists or its key is null.
     */
    private int performFolderSync(@NotNull Bundle result, @NotNull HttpClient httpClient) throws IOException {
        Slog.d("soti-mdm-service", "[performFolderSync] - begin");
        String syncKey = "0";

        Account exchAccount = Utility.findExistingAccount(context, -1, hostAuth.mAddress, hostAuth.mLogin);

        if ((exchAccount != null) && (exchAccount.mSyncKey != null)) {
            syncKey = exchAccount.mSyncKey;
        }

        Serializer s = new Serializer();
        s.start(Tags.FOLDER_FOLDER_SYNC)
                .start(Tags.FOLDER_SYNC_KEY)
                .text(syncKey)
                .end()
                .end()
                .done();

        HttpUriRequest uriRequest = buildRequest("FolderSync", s.toByteArray());
        HttpResponse response = httpClient.execute(uriRequest);

        int statusCode = response.getStatusLine().getStatusCode();
        Slog.i("soti-mdm-service", "FolderSync result: " + statusCode);
        applyHttpStatus(result, statusCode);

        // 449 has no case in applyHttpStatus, so it is mapped here.
        if (statusCode == 449) {
            result.putInt(
                    "validate_result_code", EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError()
            );
        }

        // Only a 200 with a body is parsed, with FolderSyncParser writing against this client's
        // account. A CommandStatusException is only logged, leaving the 200's NO_ERROR code in
        // place. The stream is closed either way.
        if (statusCode == HttpStatus.SC_OK && (response.getEntity() != null)) {

            InputStream is = null;
            try {
                is = openResponseStream(response);

                FolderSyncParser fp = new FolderSyncParser(
                        context, context.getContentResolver(), is, account, false
                );
                fp.parse();

                Slog.d("soti-mdm-service", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
                Slog.i("soti-mdm-service", "Folder sync DONE!!");
                Slog.d("soti-mdm-service", "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");

            } catch (CommandStatusException e) {
                Slog.e("soti-mdm-service", "Exception: " + e);

            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        Slog.d("soti-mdm-service", "[performFolderSync] - end");
        return statusCode;
    }

    /**
     * Caps the connection pool at 25 connections in total. The client certificate is registered
     * only when an alias is set, and a CertificateException from these steps passes to the caller.
     */
    private HttpClient createClient() throws CertificateException {
        HttpParams params = new BasicHttpParams();
        final int SOCKET_TIMEOUT = 30 * 1000;

        params.setIntParameter("http.conn-manager.max-total", 25);

        EmailClientConnectionManager mgr = EmailClientConnectionManager.newInstance(context, params, hostAuth);

        if (!TextUtils.isEmpty(hostAuth.mClientCertAlias)) {
            mgr.registerClientCert(context, hostAuth);
        }

        return createHttpClient(mgr, SOCKET_TIMEOUT);
    }
}
