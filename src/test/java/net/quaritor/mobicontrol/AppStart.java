package net.quaritor.mobicontrol;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: as Android does when a client binds, creates and binds each service the manifest declares,
 * and prints the interface its binder answers with one harmless call through it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            Class<? extends Service> serviceClass;
            try {
                serviceClass = Class.forName(info.name).asSubclass(Service.class);
            } catch (ClassNotFoundException err) {
                System.out.println(info.name + ": not built yet");
                continue;
            }
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            IBinder binder = service.onBind(intent);
            String descriptor = binder == null ? null : binder.getInterfaceDescriptor();
            System.out.println(info.name + ": " + descriptor + harmlessCall(binder));
        }
    }

    private static String harmlessCall(IBinder binder) throws Exception {
        if (binder != null && IEnterpriseServiceVersion.class.getName().equals(binder.getInterfaceDescriptor())) {
            return ", getVersionInfo = " + IEnterpriseServiceVersion.Stub.asInterface(binder).getVersionInfo();
        }
        return "";
    }
}
