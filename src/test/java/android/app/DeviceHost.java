package android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the package manager and activity manager of the devices that the app targets, as the app's
 * context hands them out: Robolectric's, with the hidden members that API 35 no longer holds and the system's
 * package broadcasts. It lives in android.app because the managers' constructors are reachable from here only.
 */
public final class DeviceHost {
    private DeviceHost() {
    }

    /** Makes the application's context, which its services share, hand out these managers. */
    public static void install(Context app) throws ReflectiveOperationException {
        ContextImpl base = ContextImpl.getImpl(app);
        Field packageManager = ContextImpl.class.getDeclaredField("mPackageManager");
        packageManager.setAccessible(true);
        packageManager.set(base, new Packages(base));
        ((ShadowContextImpl) Shadow.extract(base)).setSystemService(Context.ACTIVITY_SERVICE,
                new Tasks(base.getOuterContext()));
    }

    /** The package manager: installs an APK file and broadcasts the package changes. */
    public static class Packages extends ApplicationPackageManager {
        private final Context context;

        Packages(ContextImpl context) {
            super(context, ActivityThread.getPackageManager());
            this.context = context;
        }

        public void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName)
                throws RemoteException {
            PackageInfo info = getPackageArchiveInfo(packageUri.getPath(), 0);
            if (info == null) {
                observer.packageInstalled(null, INSTALL_FAILED_INVALID_APK);
                return;
            }
            boolean replacing = shadowOf(this).getInternalMutablePackageInfo(info.packageName) != null;
            shadowOf(this).installPackage(info);
            broadcast(replacing ? Intent.ACTION_PACKAGE_REPLACED : Intent.ACTION_PACKAGE_ADDED, info.packageName);
            observer.packageInstalled(info.packageName, INSTALL_SUCCEEDED);
        }

        /** The system deletes at once for a caller holding DELETE_PACKAGES, which Robolectric checks. */
        @Override
        public void deletePackage(String packageName, final IPackageDeleteObserver observer, int flags) {
            super.deletePackage(packageName, new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String deleted, int returnCode) throws RemoteException {
                    if (returnCode == DELETE_SUCCEEDED) {
                        broadcast(Intent.ACTION_PACKAGE_REMOVED, deleted);
                    }
                    observer.packageDeleted(deleted, returnCode);
                }
            }, flags);
            shadowOf(this).doPendingUninstallCallbacks();
        }

        private void broadcast(String action, String packageName) {
            context.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
        }
    }

    /** The activity manager: removes a running task. */
    public static class Tasks extends ActivityManager {
        Tasks(Context context) {
            super(context, null);
        }

        /** At most maxNum tasks, the most recent first, as the device answers. */
        @Override
        public List<RunningTaskInfo> getRunningTasks(int maxNum) {
            List<RunningTaskInfo> tasks = super.getRunningTasks(maxNum);
            return tasks.subList(0, Math.min(maxNum, tasks.size()));
        }

        public boolean removeTask(int taskId) {
            List<RunningTaskInfo> tasks = new ArrayList<>(getRunningTasks(Integer.MAX_VALUE));
            boolean removed = tasks.removeIf(task -> task.id == taskId);
            shadowOf(this).setTasks(tasks);
            return removed;
        }
    }
}
