package net.quaritor.mobicontrol.mdmproxy.motorola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.zalvidor.emdk.proxyframework.AppInstallerService;
import com.zalvidor.emdk.proxyframework.BluetoothModeChangeService;
import com.zalvidor.emdk.proxyframework.HomeScreenDefaultService;
import com.zalvidor.emdk.proxyframework.IAppInstallerService;
import com.zalvidor.emdk.proxyframework.IBluetoothModeChangeService;
import com.zalvidor.emdk.proxyframework.IHomeScreenDefaultService;
import com.zalvidor.emdk.proxyframework.ISettingsService;
import com.zalvidor.emdk.proxyframework.IUsbModeChangeService;
import com.zalvidor.emdk.proxyframework.SettingsService;
import com.zalvidor.emdk.proxyframework.UsbModeChangeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device parts that the Motorola proxy service reaches, as the start and the tests put them in place:
 * the vendor's services (stand-ins) in the package com.zalvidor.emdk, each resolving its bind action; the
 * proxy service and its version service bound as Android binds them for a client of this app; and the
 * caller, a partner app signed as the platform.
 */
public final class MotorolaHosts {
    public static final String PARTNER = "net.quaritor.mobicontrol.agent";
    public static final int PARTNER_UID = 10077;

    private MotorolaHosts() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        vendor(app, packages, ISettingsService.class, SettingsService.class);
        vendor(app, packages, IUsbModeChangeService.class, UsbModeChangeService.class);
        vendor(app, packages, IBluetoothModeChangeService.class, BluetoothModeChangeService.class);
        vendor(app, packages, IAppInstallerService.class, AppInstallerService.class);
        vendor(app, packages, IHomeScreenDefaultService.class, HomeScreenDefaultService.class);

        Uri caller = Uri.parse("caller: " + app.getPackageName() + ";" + app.getApplicationInfo().uid);
        for (Class<? extends Service> service : java.util.Arrays.asList(MotorolaServiceImpl.class, MotorolaServiceInfoImpl.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, service.getName()).setData(caller),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        Signature platform = new Signature("0a0b0c0d");
        install(packages, "com.android.settings", platform);
        install(packages, PARTNER, platform);
        packages.setPackagesForUid(PARTNER_UID, PARTNER);
        ShadowBinder.setCallingUid(PARTNER_UID);
    }

    private static void vendor(Application app, ShadowPackageManager packages, Class<?> vendorInterface, Class<? extends Service> service) {
        ComponentName component = new ComponentName("com.zalvidor.emdk", service.getName());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(vendorInterface.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(vendorInterface.getName()).setComponent(component), component, Robolectric.setupService(service).onBind(null));
    }

    private static void install(ShadowPackageManager packages, String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        packages.installPackage(info);
    }
}
