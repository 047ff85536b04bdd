/*
 * Exposes the single app-property SQLite table through a content provider, so other code reaches
 * it by ContentResolver URIs rather than opening the database itself. A static UriMatcher sorts
 * each URI into either the whole-table path or a single-row path ending in a numeric id. Every
 * operation switches on that result and throws IllegalArgumentException for any other URI, except
 * getType, which returns null. onCreate builds the helper that every later call asks for a
 * database. Writes notify observers of the exact URI they were given, and query registers that
 * same URI on the cursor it returns.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AppPropertyContent extends ContentProvider {
    /**
     * CONTENT_URI and both matcher entries are built from this authority, so changing it moves all
     * of them together.
     */
    static final String AUTHORITY = "net.quaritor.mobicontrol.enterprise.provider.AppProperty";

    private static final String BASE_PATH = "AppProperties";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
    /**
     * getType returns this for the table URI; the item type below uses the singular path word
     * instead.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + BASE_PATH;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/AppProperty";

    /**
     * These values only need to differ from each other and from UriMatcher.NO_MATCH (-1).
     */
    private static final int URI_ID_PROPERTIES = 1000;
    private static final int URI_ID_PROPERTY = 2000;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, BASE_PATH, URI_ID_PROPERTIES);
        // "#" matches a numeric segment only, so .../AppProperties/7 gives URI_ID_PROPERTY while
        // .../AppProperties/abc matches nothing and is rejected.
        sUriMatcher.addURI(AUTHORITY, BASE_PATH + "/#", URI_ID_PROPERTY);
    }

    private AppPropertyDBHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; SQLiteOpenHelper opens or creates the
        // file on the first getWritableDatabase call.
        databaseHelper = new AppPropertyDBHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                // The caller's selection is used unchanged; with a null selection SQLite deletes
                // every row and returns how many went, which purgeAppProperties relies on.
                result = db.delete(AppPropertyDBHelper.TABLE, selection, selectionArgs);
                break;
            case URI_ID_PROPERTY:
                String id = uri.getLastPathSegment();
                // For an item URI, the _id match is always applied. Any caller selection is ANDed
                // onto it in parentheses, and selectionArgs are used only in that case, since the
                // _id clause has no placeholders.
                if (TextUtils.isEmpty(selection)) {
                    result = db.delete(AppPropertyDBHelper.TABLE,
                            AppPropertyDBHelper.COLUMN_ID + "=" + id, null);
                } else {
                    // With id 7 and selection "status=?", the clause becomes "_id=7 AND
                    // (status=?)", and the caller's args fill only the "?".
                    result =
                            db.delete(AppPropertyDBHelper.TABLE, AppPropertyDBHelper.COLUMN_ID
                                            + "=" + id + " AND (" + selection + ")",
                                    selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A table-wide delete notifies the table URI and an item delete notifies the item URI,
        // even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public String getType(Uri uri) {
        // With no default branch, an unmatched URI leaves type null rather than throwing as the
        // other operations do.
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                type = CONTENT_TYPE;
                break;
            case URI_ID_PROPERTY:
                type = CONTENT_ITEM_TYPE;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                // Only the table URI accepts inserts. The row id SQLite assigns is appended to
                // CONTENT_URI, so row 12 comes back as .../AppProperties/12.
                id = db.insert(AppPropertyDBHelper.TABLE, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(CONTENT_URI, id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(AppPropertyDBHelper.TABLE);
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                break;
            case URI_ID_PROPERTY:
                // SQLiteQueryBuilder ANDs this id clause with any caller selection passed to query
                // below.
                queryBuilder.appendWhere(AppPropertyDBHelper.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor =
                queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Links the cursor to the queried URI so that a later notifyChange from this provider's
        // writes reaches the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        String id;
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                // As in delete, the table URI passes the caller's selection straight through, so a
                // null selection updates every row.
                rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values, selection, selectionArgs);
                break;
            case URI_ID_PROPERTY:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values,
                            AppPropertyDBHelper.COLUMN_ID + "=" + id, null);
                } else {
                    // With id 3 and selection "component LIKE ?", the clause becomes "_id=3 AND
                    // (component LIKE ?)".
                    rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values,
                            AppPropertyDBHelper.COLUMN_ID + "=" + id + " AND (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
