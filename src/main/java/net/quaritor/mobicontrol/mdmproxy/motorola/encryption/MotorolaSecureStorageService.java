/*
 * Forwards key management, encrypted file system and SD card encryption requests to the device's
 * secure-storage service over Binder. Each public method first calls connectSecureStorageService,
 * which asks the inherited getService for the interface matching a fixed action string. It then
 * passes its arguments through unchanged and returns the remote result as is. A RemoteException
 * from connecting or from the remote call reaches the caller uncaught, and this class keeps no
 * state between calls.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.encryption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.securestorage.ISecureStorageService;

import java.util.List;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around the EMDK {@link com.zalvidor.emdk.securestorage.ISecureStorageService}.
 */
public class MotorolaSecureStorageService extends BaseExternalServiceWrapper<ISecureStorageService> {

    public MotorolaSecureStorageService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected ISecureStorageService getFromBinder(IBinder binder) {
        // Turns a raw binder into the typed interface: Stub.asInterface returns the local object
        // for an in-process binder and a proxy otherwise.
        return ISecureStorageService.Stub.asInterface(binder);
    }

    private ISecureStorageService connectSecureStorageService() throws RemoteException {
        // Uses the same action string as the SD-card-only wrapper, so both resolve the same
        // service.
        return getService(new Intent("com.zalvidor.emdk.securestorage.SecureStorageController"));
    }

    /**
     * The key value travels as a hex string, and this wrapper does no format check before sending
     * it.
     */
    public boolean installEncryptKey(String keyName, String keyHexValue) throws RemoteException {
        return connectSecureStorageService().installEncryptKey(keyName, keyHexValue);
    }

    public boolean revokeEncryptKey(String keyName) throws RemoteException {
        return connectSecureStorageService().revokeEncryptKey(keyName);
    }

    /**
     * efsSize is passed straight through as a long; its unit is set by the remote interface, not
     * here.
     */
    public boolean createEfs(String efsName, String storageType, String keyName, String mountPath, boolean isAutoMount, long efsSize) throws RemoteException {
        return connectSecureStorageService().createEfs(efsName, storageType, keyName, mountPath, isAutoMount, efsSize);
    }

    public boolean deleteEfs(String efsPath, String storageType) throws RemoteException {
        return connectSecureStorageService().deleteEfs(efsPath, storageType);
    }

    public boolean mountEfs(String efsName, String storageType) throws RemoteException {
        return connectSecureStorageService().mountEfs(efsName, storageType);
    }

    public boolean unmountEfs(String efsName, String storageType) throws RemoteException {
        return connectSecureStorageService().unmountEfs(efsName, storageType);
    }

    /**
     * Returns whatever list the remote call yields, with no filtering or conversion in this
     * wrapper.
     */
    public List<Bundle> getEfsList(final String storageType) throws RemoteException {
        return connectSecureStorageService().getEfsList(storageType);
    }

    public boolean encryptSdcard(final String keyName) throws RemoteException {
        return connectSecureStorageService().encryptSdcard(keyName);
    }

    public boolean getSdcardEncryptionState() throws RemoteException {
        return connectSecureStorageService().getSdcardEncryptionState();
    }

    public boolean formatSdcard() throws RemoteException {
        return connectSecureStorageService().formatSdcard();
    }

    public String getSdcardEncryptedKeyName() throws RemoteException {
        return connectSecureStorageService().getSdcardEncryptedKeyName();
    }

    /**
     * Like getEfsList, the remote list of bundles is handed back unchanged.
     */
    public List<Bundle> getKeyList() throws RemoteException {
        return connectSecureStorageService().getKeyList();
    }

    public boolean checkEfsMountStatus(final String efsPath, final String storageType) throws RemoteException {
        return connectSecureStorageService().checkEfsMountStatus(efsPath, storageType);
    }
}
