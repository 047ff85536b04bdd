/*
 * Defines the app-property table and opens the database file that holds it; AppPropertyContent
 * creates one helper and draws every database from it. onCreate builds one table whose rows hold a
 * component name plus flag and counter columns, each with a default. onUpgrade drops the table and
 * builds it again. A fixed map from column name to cursor position lets readers fetch values by
 * index, which holds only while queries project the columns in that same order.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppPropertyDBHelper extends SQLiteOpenHelper {
    public static final String TABLE = "AppProperty";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COMPONENT = "component";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ALLOW_INSTALL = "isEnabledInstall";
    public static final String COLUMN_ALLOW_UNINSTALL = "isEnabledUninstall";
    public static final String COLUMN_MDM_INSTALL = "isMDMInstall";
    public static final String COLUMN_INSTALL_COUNT = "installCount";
    public static final String COLUMN_UNINSTALL_COUNT = "uninstallCount";
    public static final String COLUMN_CRASHED_COUNT = "crashedCount";
    public static final String COLUMN_ANR_COUNT = "anrCount";

    private static final String DATABASE_NAME = "AppProperties.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops every stored
     * row.
     */
    private static final int DATABASE_VERSION = 3;

    // Column positions in the query projection
    private static final Map<String, Integer> COLUMN_INDEXES = new ConcurrentHashMap<>();

    static {
        // These positions follow the order of PROJECTION in AppPropertyDBUtils. fromCursor reads
        // by these indexes, so reordering one list without the other makes it read the wrong
        // columns.
        COLUMN_INDEXES.put(COLUMN_ID, 0);
        COLUMN_INDEXES.put(COLUMN_COMPONENT, 1);
        COLUMN_INDEXES.put(COLUMN_STATUS, 2);
        COLUMN_INDEXES.put(COLUMN_ALLOW_INSTALL, 3);
        COLUMN_INDEXES.put(COLUMN_ALLOW_UNINSTALL, 4);
        COLUMN_INDEXES.put(COLUMN_MDM_INSTALL, 5);
        COLUMN_INDEXES.put(COLUMN_INSTALL_COUNT, 6);
        COLUMN_INDEXES.put(COLUMN_UNINSTALL_COUNT, 7);
        COLUMN_INDEXES.put(COLUMN_CRASHED_COUNT, 8);
        COLUMN_INDEXES.put(COLUMN_ANR_COUNT, 9);
    }

    /**
     * Package-private, so only code in this package builds the helper; the null factory selects
     * the default cursor factory.
     */
    AppPropertyDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Defaults apply to any column an insert leaves out: status 0, both allow flags 1, the MDM
        // flag 0 and all counters 0. Component must be non-null. An insert that repeats an
        // existing (_id, component) pair replaces that row instead of failing.
        db.execSQL(
                "CREATE TABLE "
                        + TABLE
                        + "("
                        + COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + COLUMN_COMPONENT
                        + " TEXT NOT NULL"
                        + ", "
                        + COLUMN_STATUS
                        + " INTEGER DEFAULT 0"
                        + ", "
                        + COLUMN_ALLOW_INSTALL
                        + " INTEGER DEFAULT 1, "
                        + COLUMN_ALLOW_UNINSTALL
                        + " INTEGER DEFAULT 1, "
                        + COLUMN_MDM_INSTALL
                        + " INTEGER DEFAULT 0 ,"
                        + COLUMN_INSTALL_COUNT
                        + " INTEGER DEFAULT 0, "
                        + COLUMN_UNINSTALL_COUNT
                        + " INTEGER DEFAULT 0, "
                        + COLUMN_CRASHED_COUNT
                        + " INTEGER DEFAULT 0, "
                        + COLUMN_ANR_COUNT
                        + " INTEGER DEFAULT 0, "
                        + " UNIQUE (_id, component) ON CONFLICT REPLACE);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        // The old and new version numbers are not consulted, so any upgrade loses all rows before
        // the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Gives the fixed projection position for a column name, so "anrCount" yields 9. Any name not
     * in the map throws IllegalArgumentException.
     */
    static int getColumnIndex(final String columnName) {
        if (!COLUMN_INDEXES.keySet().contains(columnName)) {
            throw new IllegalArgumentException("Column name " + columnName + " not supported!");
        }
        return COLUMN_INDEXES.get(columnName);
    }
}
