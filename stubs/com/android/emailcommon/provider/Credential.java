/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): a host auth's
 * OAuth credential row.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

public class Credential extends EmailContent {
    public static Uri CONTENT_URI;

    public String mProviderId;
    public String mAccessToken;
    public String mRefreshToken;
    public long mExpiration;

    public static void initCredential() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/credential");
    }

    public Credential() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("provider", mProviderId);
        values.put("accessToken", mAccessToken);
        values.put("refreshToken", mRefreshToken);
        values.put("expiration", mExpiration);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = getLong(cursor, "_id");
        mProviderId = getString(cursor, "provider");
        mAccessToken = getString(cursor, "accessToken");
        mRefreshToken = getString(cursor, "refreshToken");
        mExpiration = getLong(cursor, "expiration");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Credential)) {
            return false;
        }
        Credential other = (Credential) o;
        return Objects.equals(mProviderId, other.mProviderId) && Objects.equals(mAccessToken, other.mAccessToken)
                && Objects.equals(mRefreshToken, other.mRefreshToken) && mExpiration == other.mExpiration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProviderId, mAccessToken, mRefreshToken, mExpiration);
    }
}
