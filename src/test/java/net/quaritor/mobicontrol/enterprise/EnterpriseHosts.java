package net.quaritor.mobicontrol.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.security.IKeyChainService;

import com.android.email.provider.EmailProvider;
import com.android.keychain.KeyChainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device parts that the enterprise service reaches, as the start and the tests put them in place:
 * the KeyChain service stand-in, bound in place of the system's, and the email apps' providers.
 */
public final class EnterpriseHosts {
    private EnterpriseHosts() {
    }

    public static IKeyChainService install() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder keyChain = Robolectric.setupService(KeyChainService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IKeyChainService.class.getName()).setPackage("com.android.keychain"),
                new ComponentName("com.android.keychain", KeyChainService.class.getName()), keyChain);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Robolectric.setupContentProvider(EmailProvider.class, "com.android.email.provider");
        Robolectric.setupContentProvider(EmailProvider.class, "com.google.android.gm.email.provider");
        return IKeyChainService.Stub.asInterface(keyChain);
    }
}
