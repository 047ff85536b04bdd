/*
 * Adapts TrustedStoreHelper40 to a KeyChain service whose installCaCertificate returns a value,
 * which is logged as the alias after each CA install. All other trusted-store behaviour is
 * inherited.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;
import android.security.IKeyChainService;
import android.util.Slog;

import org.jetbrains.annotations.NotNull;

class TrustedCaStoreHelper extends TrustedStoreHelper40 {

    TrustedCaStoreHelper(@NotNull Context context) {
        super(context);
    }

    @Override
    protected void installCaCertificate(IKeyChainService kcs, byte[] caCert) throws RemoteException {
        Slog.i("soti-mdm-service", String.format("installed CaCertificate, alias=%s",
                kcs.installCaCertificate(caCert)));
    }
}
