/*
 * Carries out ApplicationManager requests for a service that must run under the system uid: the
 * constructor throws otherwise and then registers the injected activity controller. Hidden
 * platform calls are reached by reflection, including setting the controller, installing,
 * deleting, clearing data, force-stopping and removing tasks. Failures on these calls are logged,
 * not thrown. Policy state lives in AppPropertyDBUtils, and every access holds
 * AppControlCallbacks' dbLock. Install and uninstall run on a new thread while the caller waits up
 * to five seconds on activityLock, then checks the installed state.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityController;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo.AppStatus;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enterprise specific implementation of {@link ApplicationManager}.
 */
	/* package */ class ApplicationManagerImpl implements ApplicationManager {
    /**
     * The platform's PackageManager.INSTALL_EXTERNAL, which API 35 no longer holds.
     */
    private static final int INSTALL_EXTERNAL = 0x00000008;
    /**
     * Used for system services, the package manager, receiver registration and database access.
     */
    private final Context context;
    /**
     * Supplies the shared dbLock and activityLock, and records MDM-install flags from the package
     * observers.
     */
    private final AppControlCallbacks activityPolicy;
    /**
     * Null until registerPackageReceiver runs; a non-null value marks the receiver as registered.
     */
    private ApplicationInstallMonitor installMonitor;

    @Inject
    ApplicationManagerImpl(@NotNull final Context context, @NotNull final IActivityController.Stub activityController, @NotNull final AppControlCallbacks activityPolicy) {
        this.context = context;
        this.activityPolicy = activityPolicy;

        // The check follows the context assignment because isRunningAsSystem reads context.
        if (!isRunningAsSystem()) {
            throw new SecurityException("MDM service must be running as system user!");
        }

        registerActivityController(activityController);
    }

    /**
     * Passing null clears the controller, as unregisterPackageReceiver does.
     */
    private void registerActivityController(final IActivityController.Stub activityController) {
        try {
            Slog.d("soti-mdm-service", ">>> Setting activity controller " + activityController);
            final IActivityManager am = ActivityManagerNative.getDefault();
            // Above MARSHMALLOW the two-argument form is called with false; older releases get the
            // one-argument form.
            if (Build.VERSION.SDK_INT > AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
                final Method method = am.getClass().getMethod("setActivityController", IActivityController.class, boolean.class);
                method.invoke(am, activityController, false);
            } else {
                final Method method = am.getClass().getMethod("setActivityController", IActivityController.class);
                method.invoke(am, activityController);
            }
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "Error setting activity controller, err=" + e);
        }
    }

    @Override
    public void registerPackageReceiver() {
        // The null check makes repeated calls register only one receiver.
        if (installMonitor == null) {
            installMonitor = new ApplicationInstallMonitor(activityPolicy);
            final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry package: data URIs, and a filter without a data scheme does
            // not match intents that have data.
            intentFilter.addDataScheme("package");

            context.registerReceiver(installMonitor, intentFilter);
        }
    }

    @Override
    public void unregisterPackageReceiver() {
        if (installMonitor != null) {
            context.unregisterReceiver(installMonitor);
            installMonitor = null;

            // The controller is cleared only when running as system, and only when a receiver was
            // registered.
            if (isRunningAsSystem()) {
                registerActivityController(null);
            }
        }
    }

    @Override
    public boolean installApplication(final String packageFileName, final boolean external) {
        boolean isInstalled = false;

        // An APK that is missing or unparsable yields no name, so the method returns false without
        // starting a thread.
        final String pkgName = getApkPackageName(packageFileName);
        if (!TextUtils.isEmpty(pkgName)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int flags = getInstallFlags(external);
                    installPackage(flags, packageFileName);
                }
            }).start();

            // Returns on a notify or after five seconds, whichever comes first.
            awaitPackageChange();

            // The result is whether the package is present after the wait. An install that takes
            // longer than the wait is reported as false, and a package that was already installed
            // is reported as true.
            isInstalled = isApplicationInstalled(pkgName);
        }

        return isInstalled;
    }

    @Override
    public boolean uninstallApplication(final String packageName) {
        // Same thread-and-wait pattern as installApplication; success means the package is gone
        // once the wait ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deletePackage(packageName);
            }
        }).start();

        awaitPackageChange();

        return !isApplicationInstalled(packageName);
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) {
        boolean isInstalled = false;
        try {
            // An unknown package throws NameNotFoundException and is reported as not installed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Slog.v("soti-mdm-service", "[isApplicationInstalled], err=" + e);
        }

        return isInstalled;
    }

    @Override
    public void wipeApplicationData(final String packageName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // clearApplicationUserData is looked up by reflection with a null observer, so
            // completion is not tracked.
            final Method method = am.getClass().getMethod("clearApplicationUserData", String.class, IPackageDataObserver.class);
            final boolean succeeded = (Boolean) method.invoke(am, packageName, null);
            if (!succeeded) {
                Slog.e("soti-mdm-service", "Failed clearing user data");
            }
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "[wipeApplicationData], err=" + e);
        }
    }

    @Override
    public void forceStopPackage(final String packageName) {
        Slog.i("soti-mdm-service", "Force stopping package " + packageName);

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Reflection failures are logged and the package stays running.
            final Method method = am.getClass().getMethod("forceStopPackage", String.class);
            method.invoke(am, packageName);
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "[forceStopPackage], err=" + e);
        }
    }

    @Override
    public boolean isApplicationForeground(final String packageName) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is examined. The match is a substring test, so "com.ex" also
        // matches a top activity in com.example.
        final List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        return taskList != null && !taskList.isEmpty() && taskList.get(0).topActivity.flattenToString().contains(packageName);
    }

    @Override
    public List<String> getInstalledApps(final boolean includeSystem) {
        final List<String> result = new ArrayList<String>();

        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo ai : apps) {
            // With includeSystem false, apps whose FLAG_SYSTEM bit is set are left out.
            if (includeSystem || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(ai.packageName);
            }
        }

        return result;
    }

    @Override
    public AppPropertyInfo getAppPropertyInfo(final String packageName) {
        AppPropertyInfo appInfo;
        // A stored property row is preferred over a synthesized one.
        synchronized (activityPolicy.getDbLock()) {
            appInfo = AppPropertyDBUtils.getPersistentAppProperty(context, packageName);
        }

        if (appInfo == null) {
            // With no stored row, the info is built from the effective status and an install count
            // of 1 or 0 taken from the package manager.
            appInfo = AppPropertyInfo.newBuilder().withPackageName(packageName).withAppStatus(getAppStatus(packageName)).withInstallCount(isApplicationInstalled(packageName) ? 1 : 0)
                    .build();
        }

        Slog.d("soti-mdm-service", String.format("+++ App info for pkg {%s}: \n\t%s", packageName, appInfo));

        return appInfo;
    }

    @Override
    public void removeAppPropertyInfo(final String packageName) {
        synchronized (activityPolicy.getDbLock()) {
            AppPropertyDBUtils.deleteAppProperty(context, packageName);
        }
    }

    @Override
    @Deprecated
    public void setEnabledApplication(final String packageName, final boolean enable) {
        // Changes the real enabled state in PackageManager, then records ENABLED or DISABLED_HARD
        // in the database.
        final int setting = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // A slash after the first character marks component form such as com.example/.Main. When
        // indexOf finds a slash, it is always below the length, so the second test always holds.
        final int slashIdx = packageName.indexOf('/');
        // if we have a component name
        if (slashIdx > 0 && slashIdx < packageName.length()) {
            context.getPackageManager().setComponentEnabledSetting(toComponentName(packageName), setting, 0);
        } else {
            context.getPackageManager().setApplicationEnabledSetting(packageName, setting, 0);
        }

        synchronized (activityPolicy.getDbLock()) {
            AppPropertyDBUtils.setAppStatus(context, packageName, enable ? AppStatus.ENABLED : AppStatus.DISABLED_HARD);
        }
    }

    @Override
    public void setEnabledApplicationLaunch(final String packageName, final boolean enable) {
        final AppPropertyInfo appInfo;
        synchronized (activityPolicy.getDbLock()) {
            // Only the database status changes, to ENABLED or DISABLED_SOFT. The launch is then
            // blocked by isAppEnabled rather than by PackageManager.
            appInfo = AppPropertyDBUtils.setAppStatus(context, packageName, enable ? AppStatus.ENABLED : AppStatus.DISABLED_SOFT);
        }

        if (appInfo.appStatus == AppStatus.DISABLED_SOFT) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 20 running tasks are checked, and those whose top activity belongs to the
            // target are removed.
            final List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(20);
            if (tasks != null && !tasks.isEmpty()) {
                removeMatchingTasks(packageName, am, tasks);
            }
        }
    }

    @Override
    public AppStatus getAppStatus(final String packageName) {
        AppStatus appStatus;

        synchronized (activityPolicy.getDbLock()) {
            appStatus = AppPropertyDBUtils.getAppStatus(context, packageName);
        }

        // DEFAULT means the database holds no decision, so the PackageManager state is used
        // instead. Values from COMPONENT_ENABLED_STATE_DISABLED (2) upward, including
        // DISABLED_USER and DISABLED_UNTIL_USED, map to DISABLED_HARD; DEFAULT and ENABLED map to
        // ENABLED. If the lookup throws, DEFAULT is returned.
        if (appStatus == AppStatus.DEFAULT) {
            try {
                final int ret = getNativeAppStatus(packageName);
                if (ret >= PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    appStatus = AppStatus.DISABLED_HARD;
                } else {
                    appStatus = AppStatus.ENABLED;
                }
            } catch (Exception e) {
                Slog.e("soti-mdm-service", "[getAppStatus], err=" + e);
            }
        }

        return appStatus;
    }

    @Override
    public int getNativeAppStatus(final String packageName) {
        // Uses the same slash test as setEnabledApplication to choose the component or application
        // enabled setting.
        final int slashIdx = packageName.indexOf('/');
        // if we have a component name
        return slashIdx > 0 && slashIdx < packageName.length() ? context.getPackageManager().getComponentEnabledSetting(toComponentName(packageName)) : context.getPackageManager()
                .getApplicationEnabledSetting(packageName);
    }

    @Override
    public void setEnabledApplicationUninstall(final String packageName, final boolean enable) {
        synchronized (activityPolicy.getDbLock()) {
            // Stores the uninstall permission that AppControlCallbacks checks when an uninstall
            // intent starts.
            AppPropertyDBUtils.setEnabledUninstall(context, packageName, enable);
        }
    }

    @Override
    public boolean isEnabledApplicationUninstall(final String packageName) {
        synchronized (activityPolicy.getDbLock()) {
            return AppPropertyDBUtils.isEnabledUninstall(context, packageName);
        }
    }

    @Override
    public void setEnabledApplicationInstall(final String packageName, final boolean enable) {
        // Stores the install permission that AppControlCallbacks checks against the APK's package
        // name.
        synchronized (activityPolicy.getDbLock()) {
            AppPropertyDBUtils.setEnabledInstall(context, packageName, enable);
        }
    }

    @Override
    public boolean isEnabledApplicationInstall(final String packageName) {
        synchronized (activityPolicy.getDbLock()) {
            return AppPropertyDBUtils.isEnabledInstall(context, packageName);
        }
    }

    private void awaitPackageChange() {
        // wait requires holding the monitor; it returns on a notify, after 5000 ms, or on
        // interrupt.
        synchronized (activityPolicy.getActivityLock()) {
            try {
                activityPolicy.getActivityLock().wait(5000);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag that wait cleared, so callers can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Nullable
    private String getApkPackageName(@NotNull final String apkFileName) {
        // Returns null when the file is missing or PackageManager cannot parse it as an APK.
        String pkgName = null;

        final File apkFile = new File(apkFileName);
        if (apkFile.exists()) {
            final PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFileName, PackageManager.GET_META_DATA);
            if (archiveInfo != null) {
                pkgName = archiveInfo.packageName;
            }
        } else {
            Slog.e("soti-mdm-service", String.format("APK file {%s} does not exists!", apkFileName));
        }

        return pkgName;
    }

    private int getInstallFlags(final boolean isExternalApp) {
        final int replaceExisting = PackageManager.INSTALL_REPLACE_EXISTING;
        // Every install replaces an existing package. An external install adds INSTALL_EXTERNAL,
        // so 2 | 8 gives 10.
        return isExternalApp ? replaceExisting | INSTALL_EXTERNAL : replaceExisting;
    }

    private void installPackage(final int flags, final String packageFileName) {
        try {
            final PackageManager pm = context.getPackageManager();
            // The hidden installPackage is called by reflection. The observer marks the package as
            // MDM-installed when returnCode reports success.
            final Method method = pm.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class, String.class);
            // installPackage takes a URI, so the path is wrapped as a file URI.
            final Uri packageUri = Uri.fromFile(new File(packageFileName));
            method.invoke(pm, packageUri, new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(final String pkgName, final int returnCode) {
                    Slog.i("soti-mdm-service", String.format("Pkg {%s} installed!", pkgName));
                    if (returnCode == PackageManager.INSTALL_SUCCEEDED) {
                        activityPolicy.setMdmInstall(pkgName, true);
                    }
                }
            }, flags, "soti-mdm-service");
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "[installPackage], err=" + e);
        }
    }

    /**
     * Flags are 0. The observer clears the MDM-install flag for every returnCode, not only on
     * success.
     */
    private void deletePackage(final String packageName) {
        try {
            final PackageManager pm = context.getPackageManager();
            final Method method = pm.getClass().getMethod("deletePackage", String.class, IPackageDeleteObserver.class, int.class);
            method.invoke(pm, packageName, new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(final String pkgName, final int returnCode) {
                    Slog.i("soti-mdm-service", String.format("Pkg {%s} uninstalled!", pkgName));
                    activityPolicy.setMdmInstall(pkgName, false);
                }
            }, 0);
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "[deletePackage], err=" + e);
        }
    }

    private boolean removeTask(final ActivityManager am, final ActivityManager.RunningTaskInfo taskInfo) {
        boolean isSucceeded = false;
        try {
            // From LOLLIPOP_MR1 on, removeTask takes only the task id; earlier releases also take
            // a flags argument, passed here as 0.
            if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP_MR1.getApiLevel()) {
                final Method method = am.getClass().getMethod("removeTask", int.class);
                isSucceeded = (Boolean) method.invoke(am, taskInfo.id);
            } else {
                final Method method = am.getClass().getMethod("removeTask", int.class, int.class);
                isSucceeded = (Boolean) method.invoke(am, taskInfo.id, 0);
            }
        } catch (final Exception e) {
            // Any reflection failure counts as not removed.
            Slog.e("soti-mdm-service", "[removeTask], err=" + e);
        }

        return isSucceeded;
    }

    private void removeMatchingTasks(final String pkgName, final ActivityManager am, final List<ActivityManager.RunningTaskInfo> tasks) {
        int removeCount = 0;
        for (final ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (isTaskOfPackage(pkgName, taskInfo)) {
                Log.i("soti-mdm-service", "++++ Removing task " + taskInfo.topActivity + " +++++");
                if (removeTask(am, taskInfo)) {
                    removeCount++;
                }
            }
        }

        // Home is launched only after at least one task was actually removed.
        if (removeCount > 0) {
            // take home activity
            final Intent homeActivity = new Intent(Intent.ACTION_MAIN);
            homeActivity.addCategory(Intent.CATEGORY_HOME);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an Activity.
            homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeActivity);
        }
    }

    private boolean isTaskOfPackage(final String pkgName, final ActivityManager.RunningTaskInfo taskInfo) {
        final boolean result;
        // Component form compares short flattened names case-insensitively, so
        // com.example/com.example.Main matches a top activity shown as com.example/.Main. A plain
        // name compares packages only.
        if (pkgName.contains("/")) {
            result = taskInfo.topActivity.flattenToShortString().equalsIgnoreCase(toComponentName(pkgName).flattenToShortString());
        } else {
            result = taskInfo.topActivity.getPackageName().equalsIgnoreCase(pkgName);
        }
        return result;
    }

    private boolean isRunningAsSystem() {
        try {
            // The service counts as system only when its own application's uid equals
            // Process.SYSTEM_UID. If its own package cannot be found, the result is false.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid == Process.SYSTEM_UID;
        } catch (final PackageManager.NameNotFoundException e) {
            Slog.v("soti-mdm-service", "[isRunningAsSystem], err=" + e);
        }

        return false;
    }

    private static ComponentName toComponentName(final String pkgName) {
        // Returns null when the string contains no slash, so callers pass only names that passed
        // their slash test.
        return ComponentName.unflattenFromString(pkgName);
    }

}
