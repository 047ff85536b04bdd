/*
 * Each operation opens its own KeyChain binding, makes its calls, and releases the binding in
 * finally, so no connection outlives a call. An unreachable service reads as false or absent
 * rather than as an exception. Subclasses can change how a CA certificate is handed over by
 * overriding installCaCertificate.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;
import android.security.IKeyChainService;

import com.google.common.base.Optional;

import java.io.IOException;
import java.security.cert.CertificateException;

import net.quaritor.mobicontrol.commons.CertificateUtils;

import org.jetbrains.annotations.NotNull;

/**
 * The user-trusted CA store, reached through the KeyChain service.
 */
class TrustedStoreHelper40 implements TrustedStoreHelper {
    private final Context context;

    TrustedStoreHelper40(@NotNull Context context) {
        this.context = context;
    }

    /**
     * Protected hook, so a subclass can change how the certificate bytes reach the service.
     */
    protected void installCaCertificate(IKeyChainService kcs, byte[] caCert) throws RemoteException {
        kcs.installCaCertificate(caCert);
    }

    @Override
    public boolean installInTrustedAndroidCAStore(byte[] caCert) throws RemoteException {
        KeyChainService keyChain = new KeyChainService(context);
        try {
            Optional<IKeyChainService> kcs = keyChain.getService();
            if (kcs.isPresent()) {
                installCaCertificate(kcs.get(), caCert);
            }
            // True means only that the service was reached and the install call did not throw; the
            // install's own outcome is not checked.
            return kcs.isPresent();
        } finally {
            keyChain.releaseService();
        }
    }

    @Override
    public Optional<String> findInTrustedAndroidCAStore(String hexSerial) throws RemoteException {
        KeyChainService keyChain = new KeyChainService(context);
        try {
            Optional<IKeyChainService> kcs = keyChain.getService();
            if (kcs.isPresent()) {
                // Fetches and parses each user CA certificate in turn and compares its serial in
                // the hex form bigIntegerToHexString gives. The first match wins; no match gives
                // absent.
                for (String alias : kcs.get().getUserCaAliases().getList()) {
                    String serial = CertificateUtils.bigIntegerToHexString(CertificateUtils.getCertificateFromData(
                            kcs.get().getEncodedCaCertificate(alias, true)).getSerialNumber());
                    if (serial.equals(hexSerial)) {
                        return Optional.of(alias);
                    }
                }
            }
            return Optional.absent();
        } catch (CertificateException | IOException err) {
            // Parse errors are rethrown as RemoteException carrying only the message, so callers
            // handle one exception type, but the cause is lost.
            throw new RemoteException(err.getMessage());
        } finally {
            keyChain.releaseService();
        }
    }

    @Override
    public boolean removeFromTrustedAndroidCAStore(String alias) throws RemoteException {
        KeyChainService keyChain = new KeyChainService(context);
        try {
            Optional<IKeyChainService> kcs = keyChain.getService();
            return kcs.isPresent() && kcs.get().deleteCaCertificate(alias);
        } finally {
            keyChain.releaseService();
        }
    }

    @Override
    public boolean resetTrustedAndroidCAStore() throws RemoteException {
        KeyChainService keyChain = new KeyChainService(context);
        try {
            Optional<IKeyChainService> kcs = keyChain.getService();
            return kcs.isPresent() && kcs.get().reset();
        } finally {
            keyChain.releaseService();
        }
    }

    /**
     * A concrete subclass, so that the abstract BaseKeyChainService can be created here.
     */
    private static final class KeyChainService extends BaseKeyChainService {
        KeyChainService(@NotNull Context context) {
            super(context);
        }
    }
}
