/*
 * Plain stand-in for the device vendor's default home screen service (part of the device's SDK): it
 * keeps an installed package as the default home screen and answers 1, or 0 for a package that is not
 * installed.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public class HomeScreenDefaultService extends Service {
    private String defaultHomeScreen;

    private final IHomeScreenDefaultService.Stub binder = new IHomeScreenDefaultService.Stub() {
        @Override
        public int setDefaultHomeScreen(String pkgName) {
            try {
                getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
            defaultHomeScreen = pkgName;
            return 1;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
