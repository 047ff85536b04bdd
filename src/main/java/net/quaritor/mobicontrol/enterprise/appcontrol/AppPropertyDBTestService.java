/*
 * Debug-only service that edits or prints rows of the app property database on request.
 * onHandleIntent checks the build and dispatches on the action: ADD builds a new record from the
 * extras and inserts it; UPDATE loads the stored record for the package, compares the extras
 * against it and writes only the columns that changed; PRINT logs the stored record. Any exception
 * during handling is logged, not rethrown.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBHelper;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

import org.jetbrains.annotations.Nullable;

/**
 * API Testing Purpose
 */
public final class AppPropertyDBTestService extends IntentService {

    /**
     * Only these three actions do anything; any other action falls through all branches and the
     * intent is dropped.
     */
    private static final String ACTION_ADD_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.ADD_RECORD";
    private static final String ACTION_UPDATE_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.UPDATE_RECORD";
    private static final String ACTION_PRINT_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.PRINT_RECORD";

    /**
     * Extra keys: package name, raw status int, and install and uninstall booleans.
     */
    private static final String EXTRA_PARAM_RECORD_PACKAGE = "app";
    private static final String EXTRA_PARAM_RECORD_STATUS = "status";
    private static final String EXTRA_PARAM_RECORD_INSTALL = "install";
    private static final String EXTRA_PARAM_RECORD_UNINSTALL = "uninstall";

    public AppPropertyDBTestService() {
        super("AppPropertyDBTestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a non-debug build is ignored entirely, so release builds never touch
        // the database from here.
        if (intent != null && SotiApiPackageUtil.isDebugVersion(getApplicationContext())) {
            final String action = intent.getAction();

            // AppStatus.fromRaw throws IllegalArgumentException for any status outside 0 to 3;
            // this catch turns that into a log line.
            try {
                if (ACTION_ADD_RECORD.equals(action)) {
                    AppPropertyInfo newRecord = doHandleAddIntent(intent);
                    if (newRecord != null) {
                        AppPropertyDBUtils.insertNewRecord(getApplicationContext(), newRecord);
                    }
                } else if (ACTION_UPDATE_RECORD.equals(action)) {
                    String packageName = intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE);
                    // With no stored record for the package, the update is skipped; it never
                    // inserts a new one.
                    final AppPropertyInfo appProperty = AppPropertyDBUtils.getPersistentAppProperty(getApplicationContext(), packageName);

                    if (appProperty != null) {
                        // Null means no extra differed from the stored values, so no write is
                        // made.
                        ContentValues updatedValues = doHandleUpdateIntent(intent, appProperty);

                        if (updatedValues != null) {
                            AppPropertyDBUtils.updateExistingRecord(getApplicationContext(), appProperty, updatedValues);
                        }
                    }
                } else if (ACTION_PRINT_RECORD.equals(action)) {
                    doHandlePrintIntent(intent);
                }
            } catch (Exception e) {
                Log.e("soti-mdm-service", "[AppPropertyDBTestService][onHandleIntent] Err=" + e);
            }
        }
    }

    private void doHandlePrintIntent(Intent intent) {
        // Without the package extra nothing is looked up or logged.
        if (intent.hasExtra(EXTRA_PARAM_RECORD_PACKAGE)) {
            String packageName = intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE);
            final AppPropertyInfo appProperty = AppPropertyDBUtils.getPersistentAppProperty(getApplicationContext(), packageName);
            Log.i("soti-mdm-service", "[AppPropertyDBTestService] AppProperty: " + appProperty);
        }
    }

    @Nullable
    private AppPropertyInfo doHandleAddIntent(Intent intent) {
        // A missing package extra yields null and nothing is inserted. A missing status defaults
        // to ENABLED, e.g. status=3 builds DISABLED_HARD. Counts and flags keep the builder
        // defaults.
        return intent.hasExtra(EXTRA_PARAM_RECORD_PACKAGE) ?
                AppPropertyInfo.newBuilder()
                        .withPackageName(intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE))
                        .withAppStatus(AppPropertyInfo.AppStatus.fromRaw(intent.getIntExtra(EXTRA_PARAM_RECORD_STATUS, AppPropertyInfo.AppStatus.ENABLED.getStatus())))
                        .build() : null;
    }

    @Nullable
    private ContentValues doHandleUpdateIntent(Intent intent, AppPropertyInfo appProperty) {
        ContentValues updatedValues = new ContentValues();
        if (intent.hasExtra(EXTRA_PARAM_RECORD_STATUS)) {
            // A missing or zero status maps to DEFAULT, which the next check never writes. For
            // example, stored ENABLED with status=2 writes DISABLED_SOFT, while status=0 changes
            // nothing.
            AppPropertyInfo.AppStatus status = AppPropertyInfo.AppStatus.fromRaw(intent.getIntExtra(EXTRA_PARAM_RECORD_STATUS, AppPropertyInfo.AppStatus.DEFAULT.getStatus()));
            if (status != appProperty.appStatus && status != AppPropertyInfo.AppStatus.DEFAULT) {
                // The passed record is changed in place, so it holds the new values when it is
                // handed to updateExistingRecord.
                appProperty.appStatus = status;
                updatedValues.put(AppPropertyDBHelper.COLUMN_STATUS, appProperty.appStatus.getStatus());
            }
        }

        if (intent.hasExtra(EXTRA_PARAM_RECORD_INSTALL)) {
            boolean install = intent.getBooleanExtra(EXTRA_PARAM_RECORD_INSTALL, true);
            if (appProperty.isEnabledInstall != install) {
                appProperty.isEnabledInstall = install;
                updatedValues.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, appProperty.isEnabledInstall);
            }
        }

        if (intent.hasExtra(EXTRA_PARAM_RECORD_UNINSTALL)) {
            boolean uninstall = intent.getBooleanExtra(EXTRA_PARAM_RECORD_UNINSTALL, true);
            if (appProperty.isEnabledUninstall != uninstall) {
                appProperty.isEnabledUninstall = uninstall;
                updatedValues.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, appProperty.isEnabledUninstall);
            }
        }
        // The package goes into the component column only when some other column changed, so an
        // empty set stays empty.
        if (updatedValues.size() > 0) {
            updatedValues.put(AppPropertyDBHelper.COLUMN_COMPONENT, appProperty.packageName);
        }
        return updatedValues.size() > 0 ? updatedValues : null;
    }

}
