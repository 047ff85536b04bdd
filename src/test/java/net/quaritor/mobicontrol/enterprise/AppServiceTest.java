/*
 * Drives the app-control service through its binder interface and through the activity controller
 * it registers, against a Robolectric package manager seeded with one ordinary and one system
 * package. Setup makes the binder caller a platform-signed partner, clears the manager factory's
 * singleton and binds a fresh service, so each test gets a manager built for its own application.
 * Tests then set policy through the service and act as the system by calling the controller or
 * sending package broadcasts. They idle the main looper where work or toasts are posted. They read
 * results back from the service, the content provider or the shadows.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DeviceHost;
import android.app.Application;
import android.app.IActivityController;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.enterprise.appcontrol.ActivityManagerHost;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyDBTestService;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo.AppStatus;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManagerFactory;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityManagerHost.class)
public class AppServiceTest {
    static final String TARGET = "com.example.target";
    /**
     * This app's own package; the tests give it the system uid, mark it debuggable and block its
     * install.
     */
    static final String OWN = "net.quaritor.mobicontrol.enterprise.motorola";

    private Application app;
    private ShadowPackageManager packages;
    /**
     * Kept beside the binder interface so tests can reach the service object itself, such as its
     * asset set.
     */
    private SotiEnterpriseAppService appService;
    private IEnterpriseAppService service;
    /**
     * Lets tests act as the system: asking whether an activity may start, or reporting a crash or
     * ANR.
     */
    private IActivityController controller;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        packages = shadowOf(app.getPackageManager());
        // the app runs as android.uid.system
        packages.getInternalMutablePackageInfo(OWN).applicationInfo.uid = Process.SYSTEM_UID;
        // Installs the settings package and a partner package under one shared signature, maps the
        // partner uid to that package and makes it the binder caller, so the service's caller
        // checks pass.
        EnterpriseHosts.callAsPartner(packages);
        // One ordinary package and one flagged FLAG_SYSTEM, so listings that exclude system apps
        // must leave out the second.
        install(TARGET, 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // one manager a process: a new process for each test
        java.lang.reflect.Field instance = ApplicationManagerFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setupService creates the service; binding it with a null intent returns the binder that
        // asInterface wraps into the interface the tests call.
        appService = Robolectric.setupService(SotiEnterpriseAppService.class);
        service = IEnterpriseAppService.Stub.asInterface(appService.onBind(null));
        // Read from the shadow only after the service has been created.
        controller = ActivityManagerHost.controller;
    }

    @Test
    public void listsInstalledApplications() throws Exception {
        assertTrue(service.isApplicationInstalled(TARGET));
        assertFalse(service.isApplicationInstalled("com.example.absent"));
        // false leaves out packages flagged FLAG_SYSTEM and true includes them, so the system
        // package appears only in the second list.
        assertTrue(service.getInstalledApplications(false).contains(TARGET));
        assertFalse(service.getInstalledApplications(false).contains("com.example.system"));
        assertTrue(service.getInstalledApplications(true).contains("com.example.system"));
    }

    @Test
    public void enablesAndDisablesAnApplication() throws Exception {
        // A hard disable goes through the package manager's enabled setting and is also recorded
        // as DISABLED_HARD; enabling again restores both.
        service.setEnabledApplication(TARGET, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(TARGET));
        assertEquals(AppStatus.DISABLED_HARD, service.getApplicationPropertyInfo(TARGET).appStatus);

        service.setEnabledApplication(TARGET, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getApplicationEnabledSetting(TARGET));
        assertEquals(AppStatus.ENABLED, service.getApplicationPropertyInfo(TARGET).appStatus);
    }

    @Test
    public void blocksTheLaunchOfAnApplicationOrComponent() throws Exception {
        Intent main = new Intent().setComponent(new ComponentName(TARGET, TARGET + ".Main"));
        Intent other = new Intent().setComponent(new ComponentName(TARGET, TARGET + ".Other"));

        service.setEnabledApplicationLaunch(TARGET, false);
        assertFalse(service.isEnabledApplicationLaunch(TARGET));
        // Returning false refuses the start; the refusal also posts a toast, which assertToast
        // reads after idling the main looper.
        assertFalse(controller.activityStarting(main, TARGET));
        assertToast("This application has been blocked by your administrator.");

        service.setEnabledApplicationLaunch(TARGET, true);
        assertTrue(service.isEnabledApplicationLaunch(TARGET));
        assertTrue(controller.activityStarting(main, TARGET));

        // The package/.Class form blocks one component: with the package launch enabled again,
        // only Main is refused and Other still starts.
        service.setEnabledApplicationLaunch(TARGET + "/.Main", false);
        assertFalse(controller.activityStarting(main, TARGET));
        assertTrue(controller.activityStarting(other, TARGET));
    }

    @Test
    public void blocksInstallAndUninstallThroughThePackageInstaller() throws Exception {
        // the resource APK that the build packages holds this app's manifest
        File apk = new File("target/resources.ap_");
        Uri content = Uri.parse("content://downloads/app.apk");
        // Serves the same APK bytes behind a content URI for the second install attempt below.
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(apk));

        // Install blocking is per package: blocking this app's own package leaves TARGET's install
        // enabled.
        service.setEnabledApplicationInstall(OWN, false);
        assertFalse(service.isEnabledApplicationInstall(OWN));
        assertTrue(service.isEnabledApplicationInstall(TARGET));
        // Counted before the check so the comparison below catches any APK that reading the file
        // adds to the service's own asset set.
        int appAssets = appService.getAssets().getApkAssets().length;
        // The viewed APK declares OWN, so its launch in the package installer is refused.
        assertFalse(controller.activityStarting(new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk)), "com.android.packageinstaller"));
        // the APK is read apart from the app's own assets
        assertEquals(appAssets, appService.getAssets().getApkAssets().length);
        assertToast("Installing " + OWN + " has been blocked by your administrator.");
        // The same APK reached through a content URI is refused as well.
        assertFalse(controller.activityStarting(new Intent(Intent.ACTION_VIEW, content), "com.android.packageinstaller"));

        service.setEnabledApplicationUninstall(TARGET, false);
        assertFalse(service.isEnabledApplicationUninstall(TARGET));
        // Uninstall intents name the package in a package: URI; only TARGET is blocked, so
        // deleting the system package still goes through.
        assertFalse(controller.activityStarting(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + TARGET)), "com.android.packageinstaller"));
        assertToast("Uninstalling " + TARGET + " has been blocked by your administrator.");
        assertTrue(controller.activityStarting(new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.system")), "com.android.packageinstaller"));
    }

    @Test
    public void systemConfigBlocksCredentialsResetAndCertificateInstall() throws Exception {
        Intent reset = new Intent("com.android.credentials.RESET");
        Intent certificate = new Intent("android.credentials.INSTALL");
        // With no system config applied, both starts are allowed.
        assertTrue(controller.activityStarting(reset, "com.android.settings"));
        assertTrue(controller.activityStarting(certificate, "com.android.certinstaller"));

        // The debug service acts only in a debuggable build, as
        // debugServicesWriteAndReadRecordsInADebuggableBuild shows, so the flag is set first;
        // values of 0 switch both allowances off.
        debuggable();
        handle(new SotiApplicationControlTestService(), new Intent(SotiApplicationControlTestService.ACTION_SYSTEM_CONFIG)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_ALLOW_CREDENTIALS_RESET, 0)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE, 0));
        assertFalse(controller.activityStarting(reset, "com.android.settings"));
        assertFalse(controller.activityStarting(certificate, "com.android.certinstaller"));
    }

    @Test
    public void countsInstallsRemovalsCrashesAndAnrs() throws Exception {
        // Sent as a plain install, update and removal; the receiver handles them only once the
        // main looper is idled below.
        for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:" + TARGET)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The controller's replies are part of what is checked: false for a crash and -1 for an
        // ANR. Each report still counts once on TARGET, whose process name install set to its
        // package name.
        assertFalse(controller.appCrashed(TARGET, 4711, "short", "long", 0, "trace"));
        assertEquals(-1, controller.appNotResponding(TARGET, 4711, "stats"));

        AppPropertyInfo info = service.getApplicationPropertyInfo(TARGET);
        assertEquals(2, info.installCount);
        assertEquals(1, info.uninstallCount);
        assertEquals(1, info.crashedCount);
        assertEquals(1, info.anrCount);

        // an update: REMOVED and ADDED while replacing, then REPLACED, is one install
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED}) {
            app.sendBroadcast(new Intent(action, Uri.parse("package:" + TARGET)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        // Trace: installCount goes from 2 to 3 while uninstallCount stays at 1, so the replacing
        // REMOVED is not counted as an uninstall.
        shadowOf(Looper.getMainLooper()).idle();
        info = service.getApplicationPropertyInfo(TARGET);
        assertEquals(3, info.installCount);
        assertEquals(1, info.uninstallCount);
        assertEquals(1, info.crashedCount);

        // Once removed, the record reads back with zero counts instead of null, since the field
        // reads below do not throw.
        service.removeApplicationPropertyInfo(TARGET);
        info = service.getApplicationPropertyInfo(TARGET);
        assertEquals(0, info.crashedCount);
        assertEquals(0, info.uninstallCount);
    }

    @Test
    public void callbacksHearActivityStartsAndCrashes() throws Exception {
        // Counts down once for an activity start and once for a crash of TARGET; events for other
        // packages are ignored and cannot release the latch.
        final CountDownLatch heard = new CountDownLatch(2);
        // Registered directly on the notifier singleton, not through the binder service.
        SotiEnterpriseNotifier.getInstance().addEnterpriseCallback(new IEnterpriseCallback.Stub() {
            @Override
            public void onAdminStatusChanged(String packageName, int status) {
            }

            @Override
            public boolean onApplicationActivated(String packageName) {
                return true;
            }

            @Override
            public void onActivityStarting(Intent intent, String packageName) {
                if (TARGET.equals(packageName)) {
                    heard.countDown();
                }
            }

            @Override
            public void onApplicationCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
                if (TARGET.equals(processName)) {
                    heard.countDown();
                }
            }
        });

        controller.activityStarting(new Intent().setPackage(TARGET), TARGET);
        controller.appCrashed(TARGET, 4711, "short", "long", 0, "trace");
        // Waits up to five seconds so a callback delivered on another thread still counts; await
        // returns false on timeout.
        assertTrue(heard.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void stopsWipesAndFindsTheForegroundApplication() throws Exception {
        service.stopApplication(TARGET);
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped(TARGET));

        service.wipeApplicationData(TARGET);
        // The wipe shows in the shadow's list of packages with cleared user data, reached through
        // its concrete shadow class.
        assertTrue(((org.robolectric.shadows.ShadowApplicationPackageManager) packages).getClearedApplicationUserDataPackages().contains(TARGET));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(TARGET, TARGET + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Foreground is judged from the top activity of the running tasks: TARGET is on top and
        // the system package is not.
        assertTrue(service.isApplicationForeground(TARGET));
        assertFalse(service.isApplicationForeground("com.example.system"));
    }

    @Test
    public void refusesQueriesFromAnUntrustedCaller() throws Exception {
        // TARGET carries no signature, so a caller mapped to it is not a platform-signed partner;
        // both queries must throw SecurityException instead of answering.
        packages.setPackagesForUid(12345, TARGET);
        ShadowBinder.setCallingUid(12345);
        try {
            service.isApplicationForeground(TARGET);
            // fail throws AssertionError, which the SecurityException catch does not swallow.
            fail("an untrusted caller learnt the foreground application");
        } catch (SecurityException expected) {
        }
        try {
            service.isApplicationInstalled(TARGET);
            fail("an untrusted caller learnt an installed application");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void appPropertyItemUrisReachTheirRowAlone() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("component", "com.example.first");
        // Each insert returns an item URI for its own row, keyed by component.
        Uri first = resolver.insert(AppPropertyContent.CONTENT_URI, values);
        values.put("component", "com.example.second");
        Uri second = resolver.insert(AppPropertyContent.CONTENT_URI, values);
        // The item URI selects only its own row.
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }

        String either = "component = ? OR component = ?";
        String[] both = {"com.example.first", "com.example.second"};
        values.put("installCount", 7);
        // The selection matches both rows, yet each item URI narrows the call to its one row:
        // update changes 1 row, delete removes 1, and of the two rows one remains.
        assertEquals(1, resolver.update(first, values, either, both));
        assertEquals(1, resolver.delete(second, either, both));
        try (Cursor cursor = resolver.query(AppPropertyContent.CONTENT_URI, null, either, both, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void installsAnApkAndUninstallsItsPackage() throws Exception {
        String installed = "com.example.installed";
        // The APK is read from the build output; its effects on the records follow once the main
        // looper is idled.
        assertTrue(service.installApplication(new File("target/installed.apk").getAbsolutePath(), false));
        shadowOf(Looper.getMainLooper()).idle();
        AppPropertyInfo info = service.getApplicationPropertyInfo(installed);
        assertTrue(service.isApplicationInstalled(installed));
        assertEquals(1, info.installCount);
        // The record marks an install made through the service as isMDMInstall.
        assertTrue(info.isMDMInstall);

        assertTrue(service.uninstallApplication(installed));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isApplicationInstalled(installed));
        // The record outlives the uninstall, now with uninstallCount 1.
        assertEquals(1, service.getApplicationPropertyInfo(installed).uninstallCount);
    }

    @Test
    public void refusesToInstallAFileThatIsNoApk() throws Exception {
        // A file with the .apk suffix but text inside; comparing the full list, system apps
        // included, shows nothing was installed.
        File text = File.createTempFile("notes", ".apk");
        Files.write(text.toPath(), "no APK".getBytes());
        List<String> before = service.getInstalledApplications(true);
        assertFalse(service.installApplication(text.getAbsolutePath(), false));
        assertEquals(before, service.getInstalledApplications(true));
    }

    @Test
    public void blockingTheLaunchClosesTheRunningTask() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task with TARGET's activity on top; blocking the launch must remove that task
        // and start the home screen.
        task.id = 7;
        task.topActivity = new ComponentName(TARGET, TARGET + ".Main");
        shadowOf(am).setTasks(Collections.singletonList(task));

        service.setEnabledApplicationLaunch(TARGET, false);
        assertTrue(am.getRunningTasks(20).isEmpty());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void debugServicesWriteAndReadRecordsInADebuggableBuild() throws Exception {
        // DISABLED_SOFT is passed as its integer status.
        Intent status = new Intent(SotiApplicationControlTestService.ACTION_APP_STATUS)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_APP, TARGET)
                .putExtra(SotiApplicationControlTestService.EXTRA_PARAM_STATUS, AppStatus.DISABLED_SOFT.getStatus());
        // Before the build is debuggable the request is ignored, so the launch stays enabled.
        handle(new SotiApplicationControlTestService(), status);
        assertTrue(service.isEnabledApplicationLaunch(TARGET));

        debuggable();
        // Once debuggable, the same request blocks TARGET's launch.
        handle(new SotiApplicationControlTestService(), status);
        assertFalse(service.isEnabledApplicationLaunch(TARGET));

        String app1 = "com.example.one";
        // A status of 7 reads back as DEFAULT.
        handle(new AppPropertyDBTestService(), record("ADD_RECORD", app1).putExtra("status", 7));
        assertEquals(AppStatus.DEFAULT, service.getApplicationPropertyInfo(app1).appStatus);
        // Adding the same app again replaces its status, and UPDATE_RECORD with install false
        // clears isEnabledInstall; the asserts after PRINT_RECORD show it leaves both as they
        // were.
        handle(new AppPropertyDBTestService(), record("ADD_RECORD", app1).putExtra("status", AppStatus.DISABLED_HARD.getStatus()));
        handle(new AppPropertyDBTestService(), record("UPDATE_RECORD", app1).putExtra("install", false));
        handle(new AppPropertyDBTestService(), record("PRINT_RECORD", app1));
        AppPropertyInfo info = service.getApplicationPropertyInfo(app1);
        assertEquals(AppStatus.DISABLED_HARD, info.appStatus);
        assertFalse(info.isEnabledInstall);
    }

    /**
     * Appends the action name to the shared action prefix and puts the package in the app extra.
     */
    private static Intent record(String action, String packageName) {
        return new Intent("net.quaritor.mobicontrol.enterprise.appcontrol.action." + action).putExtra("app", packageName);
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // processName is set to the package name, the same string the crash and ANR calls pass.
        info.applicationInfo.processName = packageName;
        info.applicationInfo.flags = flags;
        packages.installPackage(info);
    }

    private void debuggable() {
        // Sets the flag on the package manager's live record for this app, so the service's next
        // read sees it.
        packages.getInternalMutablePackageInfo(OWN).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /**
     * Runs an IntentService's work synchronously on the test thread. attachBaseContext gives it
     * the application as its context, then onHandleIntent is invoked directly, skipping onCreate
     * and the service's worker thread. Neither method is public, hence the reflection.
     */
    private void handle(IntentService intentService, Intent intent) throws Exception {
        java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(intentService, app);
        java.lang.reflect.Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(intentService, intent);
    }

    private static void assertToast(String text) {
        // The toast is posted to the main looper, so it is idled first; only the latest toast's
        // text is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
