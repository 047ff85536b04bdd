/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): an account's
 * security policy row.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Policy extends EmailContent {
    public static Uri CONTENT_URI;

    /**
     * This stub keeps only these six policy fields, unlike the email app's Policy, which also
     * holds password, encryption and device rules that toContentValues and restore never touch
     * here.
     */
    public boolean mDontAllowHtml;
    public boolean mDontAllowAttachments;
    public int mMaxTextTruncationSize;
    public int mMaxAttachmentSize;
    public int mMaxEmailLookback;
    public int mMaxCalendarLookback;

    public static void initPolicy() {
        CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/policy");
    }

    public Policy() {
        mBaseUri = CONTENT_URI;
    }

    public static Policy restorePolicyWithId(Context context, long id) {
        return restoreContentWithId(context, new Policy(), CONTENT_URI, id);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("dontAllowHtml", mDontAllowHtml);
        values.put("dontAllowAttachments", mDontAllowAttachments);
        values.put("maxTextTruncationSize", mMaxTextTruncationSize);
        values.put("maxAttachmentSize", mMaxAttachmentSize);
        values.put("maxEmailLookback", mMaxEmailLookback);
        values.put("maxCalendarLookback", mMaxCalendarLookback);
        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = CONTENT_URI;
        mId = getLong(cursor, "_id");
        mDontAllowHtml = getLong(cursor, "dontAllowHtml") != 0;
        mDontAllowAttachments = getLong(cursor, "dontAllowAttachments") != 0;
        mMaxTextTruncationSize = (int) getLong(cursor, "maxTextTruncationSize");
        mMaxAttachmentSize = (int) getLong(cursor, "maxAttachmentSize");
        mMaxEmailLookback = (int) getLong(cursor, "maxEmailLookback");
        mMaxCalendarLookback = (int) getLong(cursor, "maxCalendarLookback");
    }
}
