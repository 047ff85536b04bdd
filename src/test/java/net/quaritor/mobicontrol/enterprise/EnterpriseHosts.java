package net.quaritor.mobicontrol.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.security.KeyStore;
import android.security.IKeyChainService;

import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Credential;
import com.android.exchange.EasService;
import com.android.keychain.KeyChainService;

import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device parts that the enterprise service reaches, as the start and the tests put them in place:
 * this app installed as android.uid.system, the platform key store emptied and protected by a password,
 * the KeyChain service stand-in, bound in place of the system's, the email apps' providers, and the email
 * app (with its launcher activity and device-admin receiver) and Exchange app installed, the Exchange app's
 * validating service bound in place of its own, and the binder caller, a partner app signed as the platform.
 */
public final class EnterpriseHosts {
    private EnterpriseHosts() {
    }

    public static final String KEY_STORE_PASSWORD = "store password";
    public static final String PARTNER = "net.quaritor.mobicontrol.agent";
    public static final int PARTNER_UID = 10077;

    public static IKeyChainService install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid = Process.SYSTEM_UID;
        KeyStore.getInstance().reset();
        KeyStore.getInstance().password(KEY_STORE_PASSWORD);
        IBinder keyChain = Robolectric.setupService(KeyChainService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IKeyChainService.class.getName()).setPackage("com.android.keychain"),
                new ComponentName("com.android.keychain", KeyChainService.class.getName()), keyChain);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.email.EXCHANGE_INTENT").setPackage("com.android.exchange"),
                new ComponentName("com.android.exchange", EasService.class.getName()),
                Robolectric.setupService(EasService.class).onBind(null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Robolectric.setupContentProvider(EmailProvider.class, "com.android.email.provider");
        Robolectric.setupContentProvider(EmailProvider.class, "com.google.android.gm.email.provider");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo email = new PackageInfo();
        email.packageName = "com.android.email";
        ActivityInfo admin = new ActivityInfo();
        admin.packageName = email.packageName;
        admin.name = "com.android.email.DeviceAdmin";
        admin.permission = "android.permission.BIND_DEVICE_ADMIN";
        email.receivers = new ActivityInfo[]{admin};
        packages.installPackage(email);
        ComponentName launcher = new ComponentName(email.packageName, "com.android.email.Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        PackageInfo exchange = new PackageInfo();
        exchange.packageName = "com.android.exchange";
        packages.installPackage(exchange);
        callAsPartner(packages);
        return IKeyChainService.Stub.asInterface(keyChain);
    }

    /** Makes the binder caller a partner app signed as the platform. */
    public static void callAsPartner(ShadowPackageManager packages) {
        Signature platform = new Signature("0a0b0c0d");
        install(packages, "com.android.settings", platform);
        install(packages, PARTNER, platform);
        packages.setPackagesForUid(PARTNER_UID, PARTNER);
        ShadowBinder.setCallingUid(PARTNER_UID);
    }

    private static void install(ShadowPackageManager packages, String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        packages.installPackage(info);
    }

    /**
     * Starts the enterprise service as Android does (created, its posted controller start run, then
     * bound) and waits for the email provider's set-up that it runs on a thread.
     */
    public static IEnterpriseService start() throws Exception {
        Credential.CONTENT_URI = null;
        SotiEnterpriseService service = Robolectric.buildService(SotiEnterpriseService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (Credential.CONTENT_URI == null) {
            Thread.sleep(10);
        }
        return IEnterpriseService.Stub.asInterface(service.onBind(new Intent()));
    }
}
