/*
 * Copies an email-provider HostAuth for the legacy Gmail provider, renaming the IMAP protocol and
 * pointing any credential at the Gmail provider's credential table, which LegacyGmailAccount.save
 * then inserts and links. initHostAuth must run first to set the hostauth table URI.
 * updateServerCert separately loads a server certificate from the app's assets into mServerCert.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.net.Uri;
import android.util.Slog;

import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.HostAuth;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Gmail LegacyHostAuth.
 */
public class LegacyGmailHostAuth extends HostAuth {

	private static final String AUTHORITY = "com.google.android.gm.email.provider";
	/**
	 * The Gmail provider's table; it hides HostAuth's, which stays the email provider's.
	 */
	public static Uri CONTENT_URI;

	/**
	 * mBaseUri is null if initHostAuth has not run; protocols other than imap are copied
	 * unchanged.
	 */
	public LegacyGmailHostAuth(@NotNull HostAuth hostAuth) {
		mBaseUri = CONTENT_URI;
		mProtocol = hostAuth.mProtocol;
		// The legacy Gmail provider uses its own name for IMAP
		if ("imap".equals(hostAuth.mProtocol)) {
			mProtocol = "gLegacyImap";
		}
		mAddress = hostAuth.mAddress;
		mPort = hostAuth.mPort;
		mFlags = hostAuth.mFlags;
		mLogin = hostAuth.mLogin;
		mPassword = hostAuth.mPassword;
		mDomain = hostAuth.mDomain;
		mClientCertAlias = hostAuth.mClientCertAlias;
		mCredentialKey = hostAuth.mCredentialKey;
		// The credential is copied into the Gmail provider's table, so that save inserts it there
		// and links this host auth to its row.
		if (hostAuth.mCredential != null) {
			mCredential = new Credential();
			mCredential.mBaseUri = Uri.parse("content://" + AUTHORITY + "/credential");
			mCredential.mProviderId = hostAuth.mCredential.mProviderId;
			mCredential.mAccessToken = hostAuth.mCredential.mAccessToken;
			mCredential.mRefreshToken = hostAuth.mCredential.mRefreshToken;
			mCredential.mExpiration = hostAuth.mCredential.mExpiration;
		}
	}

	public static void initHostAuth() {
		CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/hostauth");
	}

	public void updateServerCert(Context context) {
		InputStream is = null;
		try {
			Slog.d("soti-mdm-service", "[legacyGmail] >>> Reading server cert from asset ..");
			is = context.getResources().getAssets().open("gmailCA.der");
			// available() is taken as the asset's size; a result of zero leaves mServerCert as it
			// was.
			int bytes = is.available();
			if (bytes > 0) {
				mServerCert = new byte[bytes];
				int readBytes = is.read(mServerCert);
				// A negative count means the stream had already ended; it is only logged.
				if (readBytes < 0) {
					Slog.d("soti-mdm-service", "[legacyGmail][updateServerCert] No more buffer to read");
				}
			}
		} catch (IOException ex) {
			// Read failures are logged, not thrown, so callers get no sign that mServerCert was
			// not set.
			Slog.e("soti-mdm-service", "[legacyGmail] >>> Error reading server cert from asset, err=" + ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioee) {
					Slog.e("soti-mdm-service", "[legacyGmail] >>> err=" + ioee);
				}
			}
		}
	}

}
