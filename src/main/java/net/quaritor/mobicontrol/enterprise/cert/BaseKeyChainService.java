/*
 * Connects to the system KeyChain service by binding an intent named after IKeyChainService and
 * aimed at the com.android.keychain package. The base wrapper does the bind, and getFromBinder
 * turns the returned binder into the interface.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.IKeyChainService;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Binds the system's KeyChain service by an explicit intent.
 */
public abstract class BaseKeyChainService extends BaseExternalServiceWrapper<IKeyChainService> {
    protected BaseKeyChainService(@NotNull Context context) {
        super(context);
    }

    /**
     * A RemoteException from the bind and a null service both come back as absent, so callers test
     * isPresent instead of catching.
     */
    public Optional<IKeyChainService> getService() {
        try {
            return Optional.fromNullable(getService(new Intent(IKeyChainService.class.getName()).setPackage("com.android.keychain")));
        } catch (RemoteException err) {
            return Optional.absent();
        }
    }

    @Override
    protected IKeyChainService getFromBinder(IBinder binder) {
        return IKeyChainService.Stub.asInterface(binder);
    }
}
