/*
 * Plain stand-in for the device vendor's silent app installer (part of the device's SDK): it reads the
 * package name from the APK file it is given, keeps the packages it installed, and reports each result
 * to the caller's observer with the platform's codes.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class AppInstallerService extends Service {
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final int DELETE_SUCCEEDED = 1;
    private static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private final Set<String> installed = new HashSet<>();

    private final IAppInstallerService.Stub binder = new IAppInstallerService.Stub() {
        @Override
        public void installPackage(Uri packageUri, IPackageInstallObserver observer, int flags, String installerPackageName)
                throws RemoteException {
            PackageInfo info = packageUri == null ? null : getPackageManager().getPackageArchiveInfo(packageUri.getPath(), 0);
            if (info == null) {
                observer.packageInstalled(null, INSTALL_FAILED_INVALID_APK);
            } else {
                installed.add(info.packageName);
                observer.packageInstalled(info.packageName, INSTALL_SUCCEEDED);
            }
        }

        @Override
        public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) throws RemoteException {
            observer.packageDeleted(packageName, installed.remove(packageName) ? DELETE_SUCCEEDED : DELETE_FAILED_INTERNAL_ERROR);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
