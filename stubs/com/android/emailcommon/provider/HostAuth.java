/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): a server's
 * connection settings row.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class HostAuth extends EmailContent {
    public static Uri CONTENT_URI;

    public static final int FLAG_SSL = 0x01;
    public static final int FLAG_TLS = 0x02;
    public static final int FLAG_AUTHENTICATE = 0x04;
    public static final int FLAG_TRUST_ALL = 0x08;
    public static final int FLAG_OAUTH = 0x10;
    private static final int USER_CONFIG_MASK = 0x1b;

    public String mProtocol;
    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public String mClientCertAlias;
    public long mCredentialKey;
    public byte[] mServerCert;
    public transient Credential mCredential;

    public static void initHostAuth() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/hostauth");
    }

    public HostAuth() {
        mBaseUri = CONTENT_URI;
        mPort = -1;
        mCredentialKey = -1;
    }

    public static HostAuth restoreHostAuthWithId(Context context, long id) {
        return restoreContentWithId(context, new HostAuth(), CONTENT_URI, id);
    }

    public void setLogin(String userName, String userPassword) {
        mLogin = userName;
        mPassword = userPassword;
        if (TextUtils.isEmpty(mLogin)) {
            mFlags &= ~FLAG_AUTHENTICATE;
        } else {
            mFlags |= FLAG_AUTHENTICATE;
        }
    }

    public void setUserName(String userName) {
        mLogin = userName;
    }

    public void setConnection(String protocol, String address, int port, int flags) {
        setConnection(protocol, address, port, flags, null);
    }

    /**
     * A client certificate only goes with a secure connection.
     */
    public void setConnection(String protocol, String address, int port, int flags, String clientCertAlias) {
        if (clientCertAlias != null && (flags & FLAG_SSL) == 0) {
            throw new IllegalArgumentException("Can't use client alias on non-secure connections");
        }
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        mFlags = (mFlags & ~USER_CONFIG_MASK) | (flags & USER_CONFIG_MASK);
        mClientCertAlias = clientCertAlias;
    }

    public boolean shouldUseSsl() {
        return (mFlags & FLAG_SSL) != 0;
    }

    public boolean shouldTrustAllServerCerts() {
        return (mFlags & FLAG_TRUST_ALL) != 0;
    }

    /**
     * Drops the OAuth credential; the password stays.
     */
    public void removeCredential() {
        mCredential = null;
        mCredentialKey = -1;
        mFlags &= ~FLAG_OAUTH;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("protocol", mProtocol);
        values.put("address", mAddress);
        values.put("port", mPort);
        values.put("flags", mFlags);
        values.put("login", mLogin);
        values.put("password", mPassword);
        values.put("domain", mDomain);
        values.put("certAlias", mClientCertAlias);
        values.put("credentialKey", mCredentialKey);
        values.put("serverCert", mServerCert);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = getLong(cursor, "_id");
        mProtocol = getString(cursor, "protocol");
        mAddress = getString(cursor, "address");
        mPort = (int) getLong(cursor, "port");
        mFlags = (int) getLong(cursor, "flags");
        mLogin = getString(cursor, "login");
        mPassword = getString(cursor, "password");
        mDomain = getString(cursor, "domain");
        mClientCertAlias = getString(cursor, "certAlias");
        mCredentialKey = getLong(cursor, "credentialKey");
        mServerCert = cursor.getBlob(cursor.getColumnIndexOrThrow("serverCert"));
    }

    @Override
    public String toString() {
        return "[protocol " + mProtocol + ", address " + mAddress + ", port " + mPort + ", flags " + mFlags
                + ", login " + mLogin + ", domain " + mDomain + ", certAlias " + mClientCertAlias + "]";
    }
}
