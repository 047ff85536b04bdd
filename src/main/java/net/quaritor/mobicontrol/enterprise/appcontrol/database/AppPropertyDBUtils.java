/*
 * Static helpers that read and change app-property rows, keyed by package name, through the
 * ContentResolver and AppPropertyContent. Each getter and setter first looks the package up with a
 * LIKE match on the component column and turns the first matching row into an AppPropertyInfo.
 * When no row is found, a getter falls back to a fixed default. A flag or status setter inserts a
 * new row with only that field set when the package is absent, writes back just that column when
 * the stored value differs, and otherwise writes nothing. The counter methods follow the same path
 * but always write.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Slog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;

import org.jetbrains.annotations.Nullable;

public final class AppPropertyDBUtils {
    /**
     * Column order must match COLUMN_INDEXES in AppPropertyDBHelper, because fromCursor reads each
     * value by that fixed position, not by looking the name up in the cursor.
     */
    private static final String[] PROJECTION = new String[]{
            AppPropertyDBHelper.COLUMN_ID,
            AppPropertyDBHelper.COLUMN_COMPONENT,
            AppPropertyDBHelper.COLUMN_STATUS,
            AppPropertyDBHelper.COLUMN_ALLOW_INSTALL,
            AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL,
            AppPropertyDBHelper.COLUMN_MDM_INSTALL,
            AppPropertyDBHelper.COLUMN_INSTALL_COUNT,
            AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT,
            AppPropertyDBHelper.COLUMN_CRASHED_COUNT,
            AppPropertyDBHelper.COLUMN_ANR_COUNT,
    };

    /**
     * The private constructor keeps the class from being instantiated; all members are static.
     */
    private AppPropertyDBUtils() {
    }

    /**
     * Deletes every row whose component matches packageName under SQL LIKE and returns the count
     * reported by the provider's table-URI delete. The name is bound as an argument rather than
     * pasted into the clause.
     */
    public static int deleteAppProperty(final Context context, final String packageName) {
        return context
                .getContentResolver()
                .delete(
                        AppPropertyContent.CONTENT_URI,
                        AppPropertyDBHelper.COLUMN_COMPONENT + " LIKE ? ",
                        new String[]{packageName});
    }

    public static int purgeAppProperties(final Context context) {
        // A null selection on the table URI makes the provider delete all rows; the return value
        // is the number removed.
        return context.getContentResolver().delete(AppPropertyContent.CONTENT_URI, null, null);
    }

    /**
     * Returns absent when the cursor is null, when no row matches, or when any exception is
     * thrown, which is logged at verbose level and not rethrown. Only the first matching row is
     * read. The finally block closes the cursor on every path, including the success path, because
     * fromCursor has already copied the values out before the return completes.
     */
    private static Optional<AppPropertyInfo> findAppProperty(final Context context,
                                                             final String packageName) {
        Cursor cursor = null;
        try {
            cursor =
                    context
                            .getContentResolver()
                            .query(
                                    AppPropertyContent.CONTENT_URI,
                                    PROJECTION,
                                    AppPropertyDBHelper.COLUMN_COMPONENT + " LIKE ? ",
                                    new String[]{packageName},
                                    null);
            if ((cursor != null) && cursor.moveToFirst()) {
                // The package name in the result comes from the argument, not from the stored
                // component column, and the projected _id is not read.
                return Optional.of(fromCursor(packageName, cursor));
            }
        } catch (Exception err) {
            Slog.v("soti-mdm-service", "[findAppProperty] Err=" + err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Optional.absent();
    }

    /**
     * Maps every column except _id, so an insert lets SQLite assign the id. Boolean values put
     * here are stored by Android's SQLite binding as 1 or 0, which is what fromCursor compares
     * against.
     */
    public static ContentValues toContentValues(final AppPropertyInfo appPropertyInfo) {
        ContentValues cv = new ContentValues();
        cv.put(AppPropertyDBHelper.COLUMN_COMPONENT, appPropertyInfo.packageName);
        cv.put(AppPropertyDBHelper.COLUMN_STATUS, appPropertyInfo.appStatus.getStatus());
        cv.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, appPropertyInfo.isEnabledInstall);
        cv.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, appPropertyInfo.isEnabledUninstall);
        cv.put(AppPropertyDBHelper.COLUMN_MDM_INSTALL, appPropertyInfo.isMDMInstall);
        cv.put(AppPropertyDBHelper.COLUMN_INSTALL_COUNT, appPropertyInfo.installCount);
        cv.put(AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT, appPropertyInfo.uninstallCount);
        cv.put(AppPropertyDBHelper.COLUMN_CRASHED_COUNT, appPropertyInfo.crashedCount);
        cv.put(AppPropertyDBHelper.COLUMN_ANR_COUNT, appPropertyInfo.anrCount);
        return cv;
    }

    /**
     * Each flag is decoded as getInt(...) == 1, so any stored value other than 1 reads as false.
     * The raw status integer goes through AppStatus.fromRaw, and the counters are copied
     * unchanged.
     */
    private static AppPropertyInfo fromCursor(final String packageName, final Cursor cursor) {
        return AppPropertyInfo.newBuilder()
                        .withPackageName(packageName)
                        .withAppStatus(
                                AppPropertyInfo.AppStatus.fromRaw(
                                        cursor.getInt(
                                                AppPropertyDBHelper.getColumnIndex(
                                                        AppPropertyDBHelper.COLUMN_STATUS))))
                        .withIsEnabledInstall(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_ALLOW_INSTALL))
                                        == 1)
                        .withIsEnabledUninstall(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL))
                                        == 1)
                        .withIsMDMInstall(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_MDM_INSTALL))
                                        == 1)
                        .withInstallCount(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_INSTALL_COUNT)))
                        .withUninstallCount(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT)))
                        .withCrashedCount(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_CRASHED_COUNT)))
                        .withAnrCount(
                                cursor.getInt(
                                        AppPropertyDBHelper.getColumnIndex(
                                                AppPropertyDBHelper.COLUMN_ANR_COUNT)))
                        .build();
    }

    /**
     * Returns null instead of an Optional so callers can test for absence with a simple null
     * check; every getter and setter below starts here.
     */
    @Nullable
    public static AppPropertyInfo getPersistentAppProperty(final Context context,
                                                           final String packageName) {
        Optional<AppPropertyInfo> appProperty = findAppProperty(context, packageName);
        return appProperty.isPresent() ? appProperty.get() : null;
    }

    public static boolean isMDMInstall(final Context context, final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        // With no stored row for the package the answer is true; otherwise it is the stored flag.
        return (ai == null) || ai.isMDMInstall;
    }

    /**
     * The insert path returns a fresh object holding only the package name and this flag, with
     * every other field left at whatever the builder supplies. The update path returns the loaded
     * object after its flag is changed. When the stored flag already equals value, nothing is
     * written and the loaded object comes back as is.
     */
    @Nullable
    public static AppPropertyInfo setMDMInstall(final Context context, final String packageName, final boolean value) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withIsMDMInstall(value)
                    .build();
            // Becomes null when insertNewRecord finds that the provider returned no URI.
            ai = insertNewRecord(context, newAppInfo);
        } else if (ai.isMDMInstall != value) {
            ai.isMDMInstall = value;
            ContentValues cv = new ContentValues();
            // Only this column goes into the ContentValues, so the update leaves the row's other
            // columns as they were.
            cv.put(AppPropertyDBHelper.COLUMN_MDM_INSTALL, ai.isMDMInstall);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    public static boolean isEnabledInstall(final Context context, final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        // Same fallback as isMDMInstall: no row means installing counts as allowed.
        return (ai == null) || ai.isEnabledInstall;
    }

    /**
     * Same read, insert-or-update pattern as setMDMInstall, applied to the install-allowed column;
     * an unchanged value causes no write.
     */
    public static AppPropertyInfo setEnabledInstall(final Context context,
                                                    final String packageName, final boolean value) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withIsEnabledInstall(value)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else if (ai.isEnabledInstall != value) {
            ai.isEnabledInstall = value;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, ai.isEnabledInstall);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    public static boolean isEnabledUninstall(final Context context, final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        // No row means uninstalling counts as allowed.
        return (ai == null) || ai.isEnabledUninstall;
    }

    /**
     * Same pattern again for the uninstall-allowed column.
     */
    public static AppPropertyInfo setEnabledUninstall(final Context context,
                                                      final String packageName, final boolean value) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withIsEnabledUninstall(value)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else if (ai.isEnabledUninstall != value) {
            ai.isEnabledUninstall = value;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, ai.isEnabledUninstall);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    public static AppPropertyInfo.AppStatus getAppStatus(final Context context,
                                                         final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        // AppStatus.DEFAULT stands in when the package has no row.
        return ai == null ? AppPropertyInfo.AppStatus.DEFAULT : ai.appStatus;
    }

    public static AppPropertyInfo setAppStatus(final Context context, final String packageName,
                                               final AppPropertyInfo.AppStatus status) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withAppStatus(status)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else if (ai.appStatus.getStatus() != status.getStatus()) {
            ai.appStatus = status;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_STATUS, ai.appStatus.getStatus());
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    /**
     * A package with no row gets a new row whose install count starts at 1. Otherwise the stored
     * count goes up by one, so a stored 4 becomes 5 and is written back. Unlike the setters, this
     * always writes.
     */
    public static AppPropertyInfo incrementInstallCount(final Context context,
                                                        final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withInstallCount(1)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else {
            // The in-memory object is incremented before the write so the returned object carries
            // the same count as the database.
            ai.installCount++;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_INSTALL_COUNT, ai.installCount);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    /**
     * Same read-increment-write path as incrementInstallCount, for the uninstall counter.
     */
    public static AppPropertyInfo incrementUninstallCount(final Context context,
                                                          final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withUninstallCount(1)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else {
            ai.uninstallCount++;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT, ai.uninstallCount);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    /**
     * Same path for the crash counter; the first recorded crash inserts a row with a count of 1.
     */
    public static AppPropertyInfo incrementCrashedCount(final Context context,
                                                        final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withCrashedCount(1)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else {
            ai.crashedCount++;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_CRASHED_COUNT, ai.crashedCount);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    /**
     * Same path for the ANR counter; the first recorded ANR inserts a row with a count of 1.
     */
    public static AppPropertyInfo incrementAnrCount(final Context context,
                                                    final String packageName) {
        AppPropertyInfo ai = getPersistentAppProperty(context, packageName);
        if (ai == null) {
            final AppPropertyInfo newAppInfo = AppPropertyInfo
                    .newBuilder()
                    .withPackageName(packageName)
                    .withAnrCount(1)
                    .build();
            ai = insertNewRecord(context, newAppInfo);
        } else {
            ai.anrCount++;
            ContentValues cv = new ContentValues();
            cv.put(AppPropertyDBHelper.COLUMN_ANR_COUNT, ai.anrCount);
            ai = updateExistingRecord(context, ai, cv);
        }
        return ai;
    }

    @Nullable
    public static AppPropertyInfo insertNewRecord(final Context context,
                                                  final AppPropertyInfo appInfo) {
        // Writes every mapped column of appInfo as a new row through the table URI.
        Uri insertUri = context
                .getContentResolver()
                .insert(AppPropertyContent.CONTENT_URI, toContentValues(appInfo));
        // Returns the same object that was passed in, not a copy read back, so it does not carry
        // the id SQLite assigned.
        return insertUri == null ? null : appInfo;
    }

    @Nullable
    public static AppPropertyInfo updateExistingRecord(final Context context,
                                                       final AppPropertyInfo appInfo, final ContentValues cv) {
        // Updates every row whose component LIKE-matches the package name. A null cv falls back to
        // writing all mapped columns from appInfo.
        int count = context
                .getContentResolver()
                .update(
                        AppPropertyContent.CONTENT_URI,
                        cv == null ? toContentValues(appInfo) : cv,
                        AppPropertyDBHelper.COLUMN_COMPONENT + " LIKE ? ",
                        new String[]{appInfo.packageName});
        return count < 0 ? null : appInfo;
    }
}
