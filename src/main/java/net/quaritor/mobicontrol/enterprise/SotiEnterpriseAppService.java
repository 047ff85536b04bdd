/*
 * Exposes application management over binder IPC. onCreate obtains the ApplicationManager, builds
 * the single AppServiceStub that onBind hands to every client, and starts the manager's
 * package-change receiver; onDestroy and onTaskRemoved unregister that receiver. Each stub method
 * first checks the caller's permission, then forwards one call to the ApplicationManager while
 * holding enterpriseServiceLock, so calls arriving on separate binder threads run one at a time.
 * The stub and manager are both set in onCreate, which Android runs before onBind, so no client is
 * handed a null binder.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import java.util.List;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManagerFactory;

import org.jetbrains.annotations.Nullable;

public class SotiEnterpriseAppService extends Service {

    private static final String TAG = "soti-mdm-service";
    /**
     * Permission every stub method requires of its binder caller; it is passed to
     * SotiApiPackageUtil.checkCallerPermission before any work is done.
     */
    private static final String ADMIN_PERMISSION = "net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT";

    /**
     * Set in onCreate and used by the lifecycle callbacks and every stub method; it stays null
     * until onCreate has run.
     */
    private ApplicationManager applicationManager;
    /**
     * Monitor shared by all stub methods, so at most one ApplicationManager call from this service
     * is in progress at a time, even when several clients call at once.
     */
    private final Object enterpriseServiceLock = new Object();
    private IBinder enterpriseServiceStub;

    public SotiEnterpriseAppService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Slog.i(TAG, "[onCreate] Creating App MDM service ..");
        // The manager is obtained first because registerPackageReceiver below is called on it, and
        // every stub method forwards to it.
        applicationManager = ApplicationManagerFactory.getInstance(this);

        // Create and store the enterprise service (IPC) callback object for onBind
        enterpriseServiceStub = new AppServiceStub();

        // Inform ApplicationManager to start listening for package changes broadcast by OS
        applicationManager.registerPackageReceiver();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same stub for every intent, so all bound clients share one binder and one
        // lock.
        return enterpriseServiceStub;
    }

    @Override
    public void onDestroy() {
        Slog.i(TAG, "[onDestroy] Destroying App MDM service ..");

        // Stops the package-change listening that onCreate started, before the base class finishes
        // teardown.
        applicationManager.unregisterPackageReceiver();

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Slog.i(TAG, "[onTaskRemoved] Removing Task App MDM service ..");
        // Removing the task also unregisters the receiver, the same step onDestroy takes.
        applicationManager.unregisterPackageReceiver();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Binder implementation of IEnterpriseAppService in which each method keeps the same order:
     * the permission check runs outside the lock, then one forwarded call runs inside it, so the
     * check itself never waits on the lock.
     */
    private class AppServiceStub extends IEnterpriseAppService.Stub {
        private void enforcePermission(String permission) {
            SotiApiPackageUtil.checkCallerPermission(SotiEnterpriseAppService.this, permission);
        }

        @Override
        public boolean installApplication(String packageFileName, boolean external) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                // The return value comes straight from the manager; packageFileName and external
                // are passed through unchanged.
                return applicationManager.installApplication(packageFileName, external);
            }
        }

        @Override
        public boolean uninstallApplication(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.uninstallApplication(packageName);
            }
        }

        @Override
        public boolean isApplicationInstalled(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isApplicationInstalled(packageName);
            }
        }

        @Override
        public boolean isApplicationForeground(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isApplicationForeground(packageName);
            }
        }

        @Override
        public void setEnabledApplication(String packageName, boolean enable) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplication(packageName, enable);
            }
        }

        @Override
        public void setEnabledApplicationLaunch(String packageName, boolean enable) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationLaunch(packageName, enable);
            }
        }

        @Override
        public boolean isEnabledApplicationLaunch(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {

                // Launch permission is derived from the stored status rather than from a dedicated
                // query, unlike the uninstall and install checks below.
                AppPropertyInfo.AppStatus appStatus = applicationManager.getAppStatus(packageName);

                // True only for ENABLED or DEFAULT; any other status gives false, and so does a
                // null status, because the test uses ==.
                return ((appStatus == AppPropertyInfo.AppStatus.ENABLED) || (appStatus == AppPropertyInfo.AppStatus.DEFAULT));
            }
        }

        @Override
        public void setEnabledApplicationUninstall(String packageName, boolean enable) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationUninstall(packageName, enable);
            }
        }

        @Override
        public boolean isEnabledApplicationUninstall(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isEnabledApplicationUninstall(packageName);
            }
        }

        @Override
        public void setEnabledApplicationInstall(String packageName, boolean enable) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                applicationManager.setEnabledApplicationInstall(packageName, enable);
            }
        }

        @Override
        public boolean isEnabledApplicationInstall(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.isEnabledApplicationInstall(packageName);
            }
        }

        @Override
        public List<String> getInstalledApplications(boolean includeSystem) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                // includeSystem is forwarded as is, and the list the manager returns goes back to
                // the caller through the binder.
                return applicationManager.getInstalledApps(includeSystem);
            }
        }

        @Override
        public AppPropertyInfo getApplicationPropertyInfo(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                return applicationManager.getAppPropertyInfo(packageName);
            }
        }

        @Override
        public void removeApplicationPropertyInfo(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                applicationManager.removeAppPropertyInfo(packageName);
            }
        }

        @Override
        public void stopApplication(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                // Maps the stopApplication call onto the manager's forceStopPackage.
                applicationManager.forceStopPackage(packageName);
            }
        }

        @Override
        public void wipeApplicationData(String packageName) throws RemoteException {
            enforcePermission(ADMIN_PERMISSION);
            synchronized (enterpriseServiceLock) {
                // As with the other void methods, the caller gets no result back from this call.
                applicationManager.wipeApplicationData(packageName);
            }
        }
    }
}
