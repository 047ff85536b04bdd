package net.quaritor.mobicontrol;

import android.app.Application;
import android.app.DeviceHost;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import net.quaritor.mobicontrol.enterprise.EnterpriseHosts;
import net.quaritor.mobicontrol.enterprise.IEnterpriseAppService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseService;
import net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion;
import net.quaritor.mobicontrol.enterprise.appcontrol.ActivityManagerHost;
import net.quaritor.mobicontrol.mdmproxy.common.IOemServiceInfo;
import net.quaritor.mobicontrol.mdmproxy.motorola.IMotorolaService;
import net.quaritor.mobicontrol.mdmproxy.motorola.MotorolaHosts;
import net.quaritor.mobicontrol.mdmproxy.motorola.MotorolaUsbModeChangeProxy;
import net.quaritor.mobicontrol.mdmproxy.motorola.MotorolaVersionServiceProxy;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: as Android does when a client binds, creates and binds each service the manifest declares,
 * runs what it posts to the main looper, and prints the interface its binder answers with one harmless call
 * through it. The app is installed as android.uid.system, the activity manager stand-in keeps the activity
 * controller that it sets, the device's package and activity managers install, delete and close tasks, and the
 * KeyChain service, email providers and the vendor's services stand in for the device's. The Motorola services
 * are called through the client proxies, as a partner app calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityManagerHost.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        DeviceHost.install(app);
        EnterpriseHosts.install();
        MotorolaHosts.install();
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
            shadowOf(Looper.getMainLooper()).idle();
            IBinder binder = service.onBind(intent);
            String descriptor = binder == null ? "no binder, started by its intents" : binder.getInterfaceDescriptor();
            System.out.println(info.name + ": " + descriptor + harmlessCall(binder));
        }
        System.out.println("activity controller set: " + ActivityManagerHost.controller);
    }

    private static String harmlessCall(IBinder binder) throws Exception {
        if (binder != null && IEnterpriseServiceVersion.class.getName().equals(binder.getInterfaceDescriptor())) {
            return ", getVersionInfo = " + IEnterpriseServiceVersion.Stub.asInterface(binder).getVersionInfo();
        }
        if (binder != null && IEnterpriseAppService.class.getName().equals(binder.getInterfaceDescriptor())) {
            return ", getInstalledApplications(true) = " + IEnterpriseAppService.Stub.asInterface(binder).getInstalledApplications(true);
        }
        if (binder != null && IEnterpriseService.class.getName().equals(binder.getInterfaceDescriptor())) {
            return ", listVpnProfiles = " + IEnterpriseService.Stub.asInterface(binder).listVpnProfiles();
        }
        if (binder != null && IMotorolaService.class.getName().equals(binder.getInterfaceDescriptor())) {
            MotorolaUsbModeChangeProxy usb = new MotorolaUsbModeChangeProxy(RuntimeEnvironment.getApplication());
            usb.setAdbDebugMode(true);
            return ", MotorolaUsbModeChangeProxy setAdbDebugMode(true), getAdbDebugMode = " + usb.getAdbDebugMode();
        }
        if (binder != null && IOemServiceInfo.class.getName().equals(binder.getInterfaceDescriptor())) {
            return ", MotorolaVersionServiceProxy getSupportedApiVersion = "
                    + new MotorolaVersionServiceProxy(RuntimeEnvironment.getApplication()).getSupportedApiVersion();
        }
        return "";
    }
}
