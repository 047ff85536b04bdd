/*
 * Listens for package added, replaced and removed broadcasts and keeps per-package install and
 * uninstall counts in the app property database. Every database change is made while holding the
 * helper's database lock, so it does not interleave with other code that holds that same lock.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Slog;

import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

import org.jetbrains.annotations.NotNull;

public class ApplicationInstallMonitor extends BroadcastReceiver {

    private final AppControlCallbacks activityControllerHelper;

    public ApplicationInstallMonitor(@NotNull AppControlCallbacks activityControllerHelper) {
        this.activityControllerHelper = activityControllerHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // All other actions are ignored. REPLACED is handled like ADDED, so an app update raises
        // the install count once: the REMOVED and ADDED that come before it with EXTRA_REPLACING
        // are skipped.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

            Slog.i("soti-mdm-service", "[am] intent=" + intent);

            // Extract the data which is the app package name
            String packageName = intent.getData().getSchemeSpecificPart();

            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                return;
            }
            // Only REMOVED counts as an uninstall; ADDED and REPLACED both go to the install path.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                doHandlePackageRemoved(context, packageName);
            } else {
                doHandlePackageAdded(context, packageName);
            }
        }
    }

    private void doHandlePackageAdded(Context context, String packageName) {
        // The increment happens under the lock shared with the helper.
        synchronized (activityControllerHelper.getDbLock()) {
            AppPropertyDBUtils.incrementInstallCount(context, packageName);
        }
    }

    private void doHandlePackageRemoved(Context context, String packageName) {
        synchronized (activityControllerHelper.getDbLock()) {
            // Returns the updated record, or null when none is found, in which case nothing else
            // is written.
            AppPropertyInfo appPropertyInfo = AppPropertyDBUtils.incrementUninstallCount(context, packageName);
            if (appPropertyInfo != null) {
                // After an uninstall, the crash and ANR counts reset to zero and the MDM-install
                // flag is cleared. Status and the install and uninstall flags are kept. The whole
                // record is then written back in one update.
                appPropertyInfo.anrCount = 0;
                appPropertyInfo.crashedCount = 0;
                appPropertyInfo.isMDMInstall = false;
                AppPropertyDBUtils.updateExistingRecord(context, appPropertyInfo, AppPropertyDBUtils.toContentValues(appPropertyInfo));
            }
        }
    }
}
