/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): the base of the
 * rows this app writes into the email app's provider, doing real ContentResolver work on it.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class EmailContent {
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    public static final String[] ID_PROJECTION = {"_id"};
    public static final long NOT_SAVED = -1;

    public Uri mBaseUri;
    public long mId = NOT_SAVED;

    public static synchronized void init(Context context, String emailPackage) {
        AUTHORITY = emailPackage + ".provider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        // Only these four classes get their content URIs here, unlike the email app's init, which
        // also sets up its other content classes, such as mailboxes, messages and attachments.
        Account.initAccount();
        HostAuth.initHostAuth();
        Policy.initPolicy();
        Credential.initCredential();
    }

    public abstract ContentValues toContentValues();

    public abstract void restore(Cursor cursor);

    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri uri = context.getContentResolver().insert(mBaseUri, toContentValues());
        mId = Long.parseLong(uri.getPathSegments().get(1));
        return uri;
    }

    public int update(Context context, ContentValues contentValues) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(ContentUris.withAppendedId(mBaseUri, mId), contentValues, null, null);
    }

    protected Uri getContentNotificationUri() {
        return null;
    }

    static <T extends EmailContent> T restoreContentWithId(Context context, T content, Uri contentUri, long id) {
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, id), null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            content.restore(cursor);
            return content;
        }
    }

    static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
