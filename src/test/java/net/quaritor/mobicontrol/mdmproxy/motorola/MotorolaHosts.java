/*
 * Builds, inside Robolectric, the device that the Motorola proxy classes talk to, and both test
 * classes call install() from @Before before they build any proxy. Each vendor service gets a
 * component in the VENDOR package, an intent filter on its bind action, and a binder returned for
 * that bind intent. Then the vendor package gets its version name, and this app's two services
 * answer binds whose intent carries a caller URI. Finally bindService delivers connections
 * synchronously, and the caller is made the partner app.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zalvidor.emdk.multiuser.MultiUserManagerService;
import com.zalvidor.emdk.proxyframework.AppInstallerService;
import com.zalvidor.emdk.proxyframework.AppLockoutService;
import com.zalvidor.emdk.proxyframework.BluetoothModeChangeService;
import com.zalvidor.emdk.proxyframework.CertInstallerService;
import com.zalvidor.emdk.proxyframework.HomeScreenDefaultService;
import com.zalvidor.emdk.proxyframework.IAppInstallerService;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IBluetoothModeChangeService;
import com.zalvidor.emdk.proxyframework.ICertInstallerService;
import com.zalvidor.emdk.proxyframework.IHomeScreenDefaultService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;
import com.zalvidor.emdk.proxyframework.ISettingsService;
import com.zalvidor.emdk.proxyframework.ISystemInformationReporting;
import com.zalvidor.emdk.proxyframework.IUsbModeChangeService;
import com.zalvidor.emdk.proxyframework.PrivilegedCommandRunnerService;
import com.zalvidor.emdk.proxyframework.SettingsService;
import com.zalvidor.emdk.proxyframework.SystemInformationService;
import com.zalvidor.emdk.proxyframework.UsbModeChangeService;
import com.zalvidor.emdk.securestorage.SecureStorageService;

import net.quaritor.mobicontrol.enterprise.EnterpriseHosts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device parts that the Motorola proxy service reaches, as the start and the tests put them in place:
 * the vendor's services (stand-ins) in the package com.zalvidor.emdk (version 3.2.1), each resolving its bind
 * action; the
 * proxy service and its version service bound as Android binds them for a client of this app; and the
 * caller, a partner app signed as the platform (EnterpriseHosts.callAsPartner).
 */
public final class MotorolaHosts {
    /**
     * Package of every vendor component that vendor() registers; install() also sets its version
     * name.
     */
    public static final String VENDOR = "com.zalvidor.emdk";

    private MotorolaHosts() {
    }

    /**
     * Sets up shared state in the Robolectric application and package manager, so it must run
     * again for each test, before any proxy is constructed.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The action each service answers is the fully qualified name of its binder interface.
        vendor(app, packages, ISettingsService.class.getName(), SettingsService.class);
        vendor(app, packages, IUsbModeChangeService.class.getName(), UsbModeChangeService.class);
        vendor(app, packages, IBluetoothModeChangeService.class.getName(), BluetoothModeChangeService.class);
        vendor(app, packages, IAppInstallerService.class.getName(), AppInstallerService.class);
        vendor(app, packages, IHomeScreenDefaultService.class.getName(), HomeScreenDefaultService.class);
        vendor(app, packages, ICertInstallerService.class.getName(), CertInstallerService.class);
        vendor(app, packages, IAppLockoutService.class.getName(), AppLockoutService.class);
        vendor(app, packages, IPrivilegedCommandRunner.class.getName(), PrivilegedCommandRunnerService.class);
        vendor(app, packages, ISystemInformationReporting.class.getName(), SystemInformationService.class);
        // These two actions are given as literal strings rather than taken from an interface
        // class.
        vendor(app, packages, "com.zalvidor.emdk.proxyframework.IMultiUserManager", MultiUserManagerService.class);
        vendor(app, packages, "com.zalvidor.emdk.securestorage.SecureStorageController", SecureStorageService.class);
        // This runs after the vendor() calls have added services to this package. The tests read
        // the value back: the version proxy reports Version.MOTOROLA_MX321 and getMXVersionInfo
        // returns "3.2.1".
        packages.getInternalMutablePackageInfo(VENDOR).versionName = "3.2.1";

        // Robolectric answers a bind only for an intent equal to the registered one, so the
        // client's bind intent must carry this same class and data.
        Uri caller = Uri.parse("caller: " + app.getPackageName() + ";" + app.getApplicationInfo().uid);
        // Robolectric.setupService creates each service and runs its onCreate; onBind(null) then
        // yields the binder that every matching bind receives.
        for (Class<? extends Service> service : java.util.Arrays.asList(MotorolaServiceImpl.class, MotorolaServiceInfoImpl.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClassName(app, service.getName()).setData(caller),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        // Without this, onServiceConnected would be posted to the main looper, and a proxy could
        // use its binder only after the looper idled.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // refusesAnUntrustedCallerAndAMissingService depends on this partner setup, and it returns
        // the calling uid to EnterpriseHosts.PARTNER_UID after testing another one.
        EnterpriseHosts.callAsPartner(packages);
    }

    /**
     * Registers the component so the action resolves to it through the package manager, and maps
     * an intent that names both the action and the component to a fresh service's binder.
     */
    private static void vendor(Application app, ShadowPackageManager packages, String action, Class<? extends Service> service) {
        ComponentName component = new ComponentName(VENDOR, service.getName());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(action));
        // Each call builds a new service instance, so no two actions share one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, Robolectric.setupService(service).onBind(null));
    }
}
