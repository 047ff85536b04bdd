/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): an email account
 * row, saved together with its host auths and policy in one batch.
 */
package com.android.emailcommon.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class Account extends EmailContent {
    public static Uri CONTENT_URI;

    public String mDisplayName;
    public String mEmailAddress;
    public String mSyncKey;
    public int mSyncLookback;
    public int mSyncInterval;
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    public int mFlags;
    public String mSenderName;
    public String mRingtoneUri;
    public String mProtocolVersion;
    public String mSecuritySyncKey;
    public String mSignature;
    public long mPolicyKey;
    public long mPingDuration;
    public boolean mIsDefault;
    public android.accounts.Account mAmAccount;

    public transient HostAuth mHostAuthRecv;
    public transient HostAuth mHostAuthSend;
    public transient Policy mPolicy;

    public static void initAccount() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/account");
    }

    public Account() {
        mBaseUri = CONTENT_URI;
    }

    public static Account restoreAccountWithId(Context context, long id) {
        return restoreContentWithId(context, new Account(), CONTENT_URI, id);
    }

    public static Account restoreAccountWithAddress(Context context, String emailAddress) {
        try (Cursor cursor = context.getContentResolver().query(CONTENT_URI, ID_PROJECTION, "emailAddress=?", new String[]{emailAddress}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return restoreAccountWithId(context, cursor.getLong(0));
        }
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public int getSyncInterval() {
        return mSyncInterval;
    }

    public void setSyncInterval(int minutes) {
        mSyncInterval = minutes;
    }

    public int getSyncLookback() {
        return mSyncLookback;
    }

    public void setSyncLookback(int value) {
        mSyncLookback = value;
    }

    public int getFlags() {
        return mFlags;
    }

    /**
     * The delete policy sits in flag bits 2 and 3.
     */
    public void setDeletePolicy(int policy) {
        mFlags = (mFlags & ~0x0c) | ((policy << 2) & 0x0c);
    }

    public HostAuth getOrCreateHostAuthRecv(Context context) {
        if (mHostAuthRecv == null) {
            mHostAuthRecv = mHostAuthKeyRecv > 0 ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv) : new HostAuth();
        }
        return mHostAuthRecv;
    }

    public HostAuth getOrCreateHostAuthSend(Context context) {
        if (mHostAuthSend == null) {
            mHostAuthSend = mHostAuthKeySend > 0 ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeySend) : new HostAuth();
        }
        return mHostAuthSend;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress", mEmailAddress);
        values.put("syncKey", mSyncKey);
        values.put("syncLookback", mSyncLookback);
        values.put("syncInterval", mSyncInterval);
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        values.put("flags", mFlags);
        values.put("senderName", mSenderName);
        values.put("ringtoneUri", mRingtoneUri);
        values.put("protocolVersion", mProtocolVersion);
        values.put("securitySyncKey", mSecuritySyncKey);
        values.put("signature", mSignature);
        values.put("policyKey", mPolicyKey);
        values.put("pingDuration", mPingDuration);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = getLong(cursor, "_id");
        mDisplayName = getString(cursor, "displayName");
        mEmailAddress = getString(cursor, "emailAddress");
        mSyncKey = getString(cursor, "syncKey");
        mSyncLookback = (int) getLong(cursor, "syncLookback");
        mSyncInterval = (int) getLong(cursor, "syncInterval");
        mHostAuthKeyRecv = getLong(cursor, "hostAuthKeyRecv");
        mHostAuthKeySend = getLong(cursor, "hostAuthKeySend");
        mFlags = (int) getLong(cursor, "flags");
        mSenderName = getString(cursor, "senderName");
        mRingtoneUri = getString(cursor, "ringtoneUri");
        mProtocolVersion = getString(cursor, "protocolVersion");
        mSecuritySyncKey = getString(cursor, "securitySyncKey");
        mSignature = getString(cursor, "signature");
        mPolicyKey = getLong(cursor, "policyKey");
        mPingDuration = getLong(cursor, "pingDuration");
    }

    /**
     * Inserts the unsaved host auths and policy, then the account with back references to their
     * rows.
     */
    @Override
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentValues backReferences = new ContentValues();
        int recvIndex = addInsert(ops, mHostAuthRecv, "hostAuthKeyRecv", backReferences);
        int sendIndex = addInsert(ops, mHostAuthSend, "hostAuthKeySend", backReferences);
        int policyIndex = addInsert(ops, mPolicy, "policyKey", backReferences);
        ops.add(ContentProviderOperation.newInsert(mBaseUri).withValues(toContentValues())
                .withValueBackReferences(backReferences).build());
        // Any exception from the batch, or from reading the new row ids, gives null in this stub;
        // Android's Account.save returns null only for RemoteException and
        // OperationApplicationException and lets other exceptions through.
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(AUTHORITY, ops);
            if (recvIndex >= 0) {
                mHostAuthKeyRecv = mHostAuthRecv.mId = ContentUris.parseId(results[recvIndex].uri);
            }
            if (sendIndex >= 0) {
                mHostAuthKeySend = mHostAuthSend.mId = ContentUris.parseId(results[sendIndex].uri);
            }
            if (policyIndex >= 0) {
                mPolicyKey = mPolicy.mId = ContentUris.parseId(results[policyIndex].uri);
            }
            Uri uri = results[ops.size() - 1].uri;
            mId = ContentUris.parseId(uri);
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    private static int addInsert(ArrayList<ContentProviderOperation> ops, EmailContent content, String key, ContentValues backReferences) {
        if (content == null || content.isSaved()) {
            return -1;
        }
        backReferences.put(key, ops.size());
        ops.add(ContentProviderOperation.newInsert(content.mBaseUri).withValues(content.toContentValues()).build());
        return ops.size() - 1;
    }
}
