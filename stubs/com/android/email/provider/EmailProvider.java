/*
 * Plain stand-in for the device email app's provider (and the Gmail app's, which has the same
 * tables): an SQLite database served by table and row id. The start and the tests register it.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class EmailProvider extends ContentProvider {
    private static final String[] TABLES = {
            "account (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT, emailAddress TEXT, syncKey TEXT,"
                    + " syncLookback INTEGER, syncInterval INTEGER, hostAuthKeyRecv INTEGER, hostAuthKeySend INTEGER,"
                    + " flags INTEGER, senderName TEXT, ringtoneUri TEXT, protocolVersion TEXT, securitySyncKey TEXT,"
                    + " signature TEXT, policyKey INTEGER, pingDuration INTEGER)",
            "hostauth (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT, address TEXT, port INTEGER, flags INTEGER,"
                    + " login TEXT, password TEXT, domain TEXT, certAlias TEXT, credentialKey INTEGER, serverCert BLOB,"
                    + " accountKey INTEGER)",
            "policy (_id INTEGER PRIMARY KEY AUTOINCREMENT, dontAllowHtml INTEGER, dontAllowAttachments INTEGER,"
                    + " maxTextTruncationSize INTEGER, maxAttachmentSize INTEGER, maxEmailLookback INTEGER,"
                    + " maxCalendarLookback INTEGER)",
            "credential (_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT, accessToken TEXT, refreshToken TEXT,"
                    + " expiration INTEGER)",
            "mailbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, accountKey INTEGER, serverId TEXT, parentServerId TEXT,"
                    + " displayName TEXT, type INTEGER)"};

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so all rows last only as
        // long as this provider instance, unlike the email app's provider, which keeps its tables
        // in a database file.
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.getReadableDatabase().query(uri.getPathSegments().get(0), projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(uri.getPathSegments().get(0),
                where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This always gives null here, while the email app's provider answers with a MIME type for
        // its content URIs.
        return null;
    }

    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        String[] id = {uri.getPathSegments().get(1)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }
}
