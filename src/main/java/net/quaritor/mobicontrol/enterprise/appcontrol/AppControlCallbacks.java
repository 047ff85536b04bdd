/*
 * Decides whether activity starts, package installs and uninstalls, credential-store resets and
 * external certificate installs may go ahead, and counts crashes and not-responding events per
 * package. shouldAllowStart sends each start to one check, chosen by the target package and the
 * intent action. Each check reads the app-property database or the settings restriction
 * preferences, and posts a toast through the handler when it denies. All database calls here hold
 * dbLock, which ApplicationManagerImpl also takes through getDbLock. The crash and not-responding
 * callbacks map a process name to a package before they count.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Slog;
import android.widget.Toast;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

import net.quaritor.mobicontrol.commons.utils.ApkFileParser;
import net.quaritor.mobicontrol.enterprise.SotiEnterpriseNotifier;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo.AppStatus;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;
import net.quaritor.mobicontrol.enterprise.appcontrol.settings.SettingsUIRestrictionPrefs;
import net.quaritor.mobicontrol.sotienterprisemdmcommon.R;

import org.jetbrains.annotations.NotNull;

/**
 * Enterprise specific implementation of activity security policies.
 */
@SuppressLint("DefaultLocale")
	/* package */  final class AppControlCallbacks {
    /**
     * Used for database and preference access, string resources, the package manager, the content
     * resolver, the cache directory and toasts.
     */
    @NotNull
    private final Context context;
    /**
     * Toasts are posted through this handler, so they are created on its thread rather than on the
     * caller's.
     */
    @NotNull
    private final Handler handler;
    // locks
    private final Object activityLock = new Object();
    /**
     * dbLock serializes AppPropertyDBUtils access between this class and ApplicationManagerImpl.
     */
    private final Object dbLock = new Object();

    AppControlCallbacks(@NotNull final Context context, @NotNull final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * ApplicationManagerImpl waits on this monitor for up to five seconds after it starts an
     * install or uninstall thread.
     */
    Object getActivityLock() {
        return activityLock;
    }

    /**
     * Callers outside this class must hold this lock around any AppPropertyDBUtils call, as
     * ApplicationManagerImpl does.
     */
    Object getDbLock() {
        return dbLock;
    }

    /**
     * The install observer passes true only when the install succeeds. The delete observer passes
     * false for every result.
     */
    void setMdmInstall(final String pkg, final boolean mdmInstall) {
        synchronized (dbLock) {
            AppPropertyDBUtils.setMDMInstall(context, pkg, mdmInstall);
        }
    }

    /**
     * Activity security policy implementation.
     */
    boolean shouldAllowStart(final Intent aIntent, final String aPkgName) throws RemoteException {
        Slog.v("soti-mdm-service", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        Slog.i("soti-mdm-service", String.format("Application starting {intent=%s}, pkg=%s", aIntent, aPkgName));
        Slog.v("soti-mdm-service", "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        // A null intent or an empty package name denies the start. Otherwise exactly one branch
        // decides: the package installer goes to the install/uninstall check, a Settings RESET
        // action to the credentials check, a certinstaller INSTALL action to the certificate
        // check, and anything else to the component check.
        boolean isAllowed = true;
        if (aIntent != null && !TextUtils.isEmpty(aPkgName)) {
            if ("com.android.packageinstaller".equals(aPkgName)) {
                // An installer intent without a data URI is denied outright, because every branch
                // of isInstallOrUninstallAllowed dereferences getData().
                isAllowed = aIntent.getData() != null && isInstallOrUninstallAllowed(aIntent);
            } else if ("com.android.settings".equals(aPkgName) && "com.android.credentials.RESET".equals(aIntent.getAction())) {
                isAllowed = isCredentialsResetAllowed();
            } else if ("com.android.certinstaller".equals(aPkgName) && "android.credentials.INSTALL".equals(aIntent.getAction())) {
                isAllowed = isExternalCertInstallAllowed();
            } else {
                isAllowed = isComponentAllowed(aPkgName, aIntent.getComponent());
            }
        } else {
            isAllowed = false;
        }

        // Only allowed starts are reported as active, so denied launches never reach the notifier.
        if (isAllowed) {
            SotiEnterpriseNotifier.getInstance().notifyAppActiveAsync(aIntent, aPkgName);
        }
        return isAllowed;
    }

    private boolean isExternalCertInstallAllowed() {
        // Reads the restriction preference on every call. The toast is shown only when the
        // restriction blocks the action.
        final boolean isEnabled = SettingsUIRestrictionPrefs.getInstance(context).isAllowedExternalCertificateInstall();
        if (!isEnabled) {
            showToast(context.getString(R.string.restriction_message_arc_general));
        }

        return isEnabled;
    }

    private boolean isCredentialsResetAllowed() {
        // Same pattern as the certificate check, but it reads the credential-store reset
        // preference.
        final boolean isEnabled = SettingsUIRestrictionPrefs.getInstance(context).isAllowedCredentialsStoreReset();
        if (!isEnabled) {
            showToast(context.getString(R.string.restriction_message_arc_general));
        }

        return isEnabled;
    }

    private boolean isInstallOrUninstallAllowed(final Intent aIntent) {
        // Starts as allowed, so an APK path that does not exist or cannot be read leaves the start
        // permitted.
        boolean isAllowed = true;
        final String pkg;
        if (Intent.ACTION_DELETE.equals(aIntent.getAction()) || Intent.ACTION_UNINSTALL_PACKAGE.equals(aIntent.getAction())) {
            // For a delete URI such as package:com.example, the scheme-specific part is the bare
            // package name com.example.
            pkg = aIntent.getData().getSchemeSpecificPart();
            Slog.i("soti-mdm-service", String.format("packageToUninstall=%s", pkg));
            // Allowed only when the package name is non-empty and the uninstall policy permits it.
            isAllowed = !(TextUtils.isEmpty(pkg) || !isUninstallAllowed(pkg));
        } else if (ContentResolver.SCHEME_CONTENT.equals(aIntent.getData().getScheme())) {
            Slog.i("soti-mdm-service", String.format("apkContentToInstall=%s", aIntent.getData()));
            pkg = getPackageNameFromContent(aIntent.getData());
            Slog.i("soti-mdm-service", String.format("packageToInstall=%s", pkg));
            isAllowed = !(TextUtils.isEmpty(pkg) || !isInstallAllowed(pkg));
        } else {
            // Any other scheme is treated as a file URI, and its scheme-specific part is used as
            // the path.
            final String apkFileToInstall = aIntent.getData().getSchemeSpecificPart();
            Slog.i("soti-mdm-service", String.format("apkFileToInstall=%s", apkFileToInstall));
            final File file = new File(apkFileToInstall);
            if (file.exists() && file.canRead()) {
                pkg = ApkFileParser.getPackageNameFromApk(context, apkFileToInstall);
                Slog.i("soti-mdm-service", String.format("packageToInstall=%s", pkg));
                isAllowed = !(TextUtils.isEmpty(pkg) || !isInstallAllowed(pkg));
            }
        }
        return isAllowed;
    }

    /**
     * Copies the content stream into a temporary .apk in the cache directory and parses its
     * package name. It returns null when the stream cannot be opened or any step throws, and the
     * temporary file is deleted on every path.
     */
    private String getPackageNameFromContent(final Uri uri) {
        File apkFile = null;
        try {
            apkFile = File.createTempFile("install", ".apk", context.getCacheDir());
            final InputStream in = context.getContentResolver().openInputStream(uri);
            // The early return still runs the outer finally, so the empty temporary file is
            // removed.
            if (in == null) {
                return null;
            }
            try {
                final OutputStream out = new FileOutputStream(apkFile);
                try {
                    // The APK is copied in 8 KB chunks until read returns -1.
                    final byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return ApkFileParser.getPackageNameFromApk(context, apkFile.getPath());
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "[getPackageNameFromContent], err=" + e);
            return null;
        } finally {
            // Deleting here, after parsing, keeps copied APKs from piling up in the cache
            // directory.
            if (apkFile != null) {
                apkFile.delete();
            }
        }
    }

    /**
     * Activity security policy implementation.
     */
    boolean onAppResuming(final String aPkgName) throws RemoteException {
        // Resuming is never blocked; the call is only logged.
        Slog.i("soti-mdm-service", String.format("Application resuming, pkg=%s", aPkgName));

        return true;
    }

    /**
     * Activity security policy implementation.
     */
    int onEarlyNotResponding(final String aPkgName, final int aPid, final String anAnnotation) throws RemoteException {
        // Logs the event and the annotation, then returns a fixed 0.
        Slog.i("soti-mdm-service", String.format("Application {pid=%d} '%s' early not responding ..", aPid, aPkgName));
        Slog.e("soti-mdm-service", anAnnotation);

        return 0;
    }

    /**
     * Activity security policy implementation.
     */
    boolean onAppCrashed(final String processName, final int aPid, final String shortMsg, final String longMsg, final long aTimeMillis, final String aStackTrace) throws RemoteException {
        // Converts the epoch-millisecond crash time to a Date for the log line.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(aTimeMillis);
        Slog.e("soti-mdm-service", String.format("** Application {pid=%d} '%s' crashed @%s .. **", aPid, processName, calendar.getTime()));
        Slog.e("soti-mdm-service", shortMsg + "\n" + longMsg);
        Slog.e("soti-mdm-service", aStackTrace);
        SotiEnterpriseNotifier.getInstance().notifyAppCrashedAsync(processName, aPid, shortMsg, longMsg, aTimeMillis, aStackTrace);

        // The crash count is raised only when an installed application's processName equals the
        // crashed process name exactly.
        final Optional<String> pkgName = findPackageByProcessName(context, processName);
        if (pkgName.isPresent()) {
            synchronized (dbLock) {
                AppPropertyDBUtils.incrementCrashedCount(context, pkgName.get());
            }
        }

        // Returns false for every crash, whether or not a package was found.
        return false;
    }

    /**
     * Activity security policy implementation.
     */
    int onAppNotResponding(final String processName, final int aPid, final String anAnnotation) throws RemoteException {
        Slog.i("soti-mdm-service", String.format("Application {pid=%d} '%s' not responding ..", aPid, processName));
        Slog.e("soti-mdm-service", anAnnotation);

        // Uses the same process-to-package lookup as the crash path, and raises the ANR count only
        // on a match.
        final Optional<String> pkgName = findPackageByProcessName(context, processName);
        if (pkgName.isPresent()) {
            synchronized (dbLock) {
                AppPropertyDBUtils.incrementAnrCount(context, pkgName.get());
            }
        }

        // Returns a fixed -1 after recording.
        return -1;
    }

    /**
     * Activity security policy implementation.
     */
    int onSystemNotResponding(final String aMsg) throws RemoteException {
        // Only logs the message, then returns a fixed 0.
        Slog.i("soti-mdm-service", String.format("System not responding {%s} ..", aMsg));

        return 0;
    }

    /**
     * Runs under dbLock so that all status lookups for one start see a consistent database. With
     * no component, only the package status decides. Otherwise the package must be enabled, and
     * then both flattened forms of the component must be enabled too.
     */
    private boolean isComponentAllowed(final String pkgName, final ComponentName cmpName) {
        synchronized (dbLock) {
            boolean isAllowed = false;
            if (cmpName == null) {
                isAllowed = isAppEnabled(pkgName);
            } else {
                isAllowed = isAppEnabled(cmpName.getPackageName());
                if (isAllowed) {
                    // For com.example/com.example.Main the keys are "com.example/com.example.Main"
                    // and "com.example/.Main", so a status stored under either form applies. The
                    // non-short-circuit & runs both lookups, so each disabled key shows its own
                    // toast.
                    isAllowed = isAppEnabled(cmpName.flattenToString()) & isAppEnabled(cmpName.flattenToShortString());
                }
            }

            return isAllowed;
        }
    }

    private boolean isInstallAllowed(final String pkgName) {
        final boolean isAllowed;
        synchronized (dbLock) {
            // The database read holds the lock; the toast is posted after the lock is released.
            isAllowed = AppPropertyDBUtils.isEnabledInstall(context, pkgName);
        }

        if (!isAllowed) {
            showToast(context.getString(R.string.restriction_message_arc_installer_installing, pkgName));
        }
        return isAllowed;
    }

    private boolean isUninstallAllowed(final String pkgName) {
        final boolean isAllowed;
        synchronized (dbLock) {
            // Mirrors isInstallAllowed, but checks the uninstall permission and uses the uninstall
            // message.
            isAllowed = AppPropertyDBUtils.isEnabledUninstall(context, pkgName);
        }

        if (!isAllowed) {
            showToast(context.getString(R.string.restriction_message_arc_installer_uninstalling, pkgName));
        }

        return isAllowed;
    }

    private void showToast(final CharSequence aMessage) {
        // The Runnable captures the message, and the caller returns without waiting for the toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, aMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes no lock itself; its caller isComponentAllowed holds dbLock. The key may be a package
     * name or a flattened component name.
     */
    private boolean isAppEnabled(final String pkgName) {
        boolean isEnabled = true;
        final AppStatus appStatus = AppPropertyDBUtils.getAppStatus(context, pkgName);
        Slog.v("soti-mdm-service", String.format("[doHandleAppActivation] pkg=%s, appStatus=%s", pkgName, appStatus));

        // Both hard and soft disabling block the launch; any other status allows it.
        if (appStatus == AppStatus.DISABLED_HARD || appStatus == AppStatus.DISABLED_SOFT) {
            isEnabled = false;
            showToast(context.getString(R.string.restriction_message_arc_general));
        }

        return isEnabled;
    }

    /**
     * Scans every installed application in order and returns the first package whose processName
     * matches, or absent when none does.
     */
    private static Optional<String> findPackageByProcessName(final Context context, final String processName) {
        Optional<String> result = Optional.absent();
        final PackageManager pkgMgr = context.getPackageManager();
        final List<ApplicationInfo> pkgs = pkgMgr.getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo info : pkgs) {
            if (info.processName.equals(processName)) {
                result = Optional.of(info.packageName);
                break;
            }
        }

        return result;
    }
}
