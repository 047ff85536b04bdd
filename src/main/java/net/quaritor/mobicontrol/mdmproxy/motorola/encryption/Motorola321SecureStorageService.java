/*
 * Binds to the device's secure-storage service over Binder and exposes only the SD card mount
 * check. Each call builds the action Intent, passes it to the inherited getService, and gets the
 * typed interface back through getFromBinder.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.encryption;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.securestorage.ISecureStorageService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around the EMDK {@link com.zalvidor.emdk.securestorage.ISecureStorageService}.
 */

public class Motorola321SecureStorageService extends BaseExternalServiceWrapper<ISecureStorageService> {

    public Motorola321SecureStorageService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected ISecureStorageService getFromBinder(IBinder binder) {
        // Stub.asInterface yields the in-process object when the binder is local, otherwise a
        // proxy that marshals calls across processes.
        return ISecureStorageService.Stub.asInterface(binder);
    }

    private ISecureStorageService connectSecureStorageService() throws RemoteException {
        return getService(new Intent("com.zalvidor.emdk.securestorage.SecureStorageController"));
    }

    public boolean isSdcardMounted() throws RemoteException {
        return connectSecureStorageService().isSdcardMounted();
    }
}
