/*
 * Proxy for the remote secure storage service. Encryption keys are addressed by key name,
 * encrypted file systems by path and type, and the SD card through calls that take no arguments.
 * Every method passes its arguments unchanged to one remote call and returns the result. The class
 * adds no checks, retries or state, so a failed binder call surfaces to the caller as
 * RemoteException.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public class MotorolaSecureStorageProxy extends BaseMotorolaServiceProxy {

    public MotorolaSecureStorageProxy(final Context callerContext) {
        super(callerContext);
    }

    /**
     * keyStream is a String and is handed over unchanged; the boolean result comes solely from the
     * service.
     */
    public boolean installEncryptKey(String keyname, String keyStream) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_installEncryptKey(keyname, keyStream);
    }

    public boolean revokeEncryptKey(String keyname) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_revokeEncryptKey(keyname);
    }

    /**
     * The six arguments keep their order in the remote call, and maxSize stays a long the whole
     * way, so nothing is narrowed here.
     */
    public boolean createEfs(String efsPath, String efsType, String keyname, String filesystem, boolean initVector, long maxSize) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_createEfs(efsPath, efsType, keyname, filesystem, initVector, maxSize);
    }

    public boolean deleteEfs(String efsPath, String efsType) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_deleteEfs(efsPath, efsType);
    }

    public boolean mountEfs(String efsPath, String efsType) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_mountEfs(efsPath, efsType);
    }

    public boolean unmountEfs(String efsPath, String efsType) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_unmountEfs(efsPath, efsType);
    }

    /**
     * The list is returned exactly as the remote call gives it, with no null check made in this
     * class; getKeyList behaves the same way.
     */
    public List<Bundle> getEfsList(String efsType) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_getEfsList(efsType);
    }

    public boolean encryptSdcard(String keyname) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_encryptSdcard(keyname);
    }

    public boolean getSdcardEncryptionState() throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_getSdcardEncryptionState();
    }

    public boolean formatSdcard() throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_formatSdcard();
    }

    public String getSdcardEncryptedKeyName() throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_getSdcardEncryptedKeyName();
    }

    public List<Bundle> getKeyList() throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_getKeyList();
    }

    public boolean checkEfsMountStatus(String efsPath, String efsType) throws RemoteException {
        return getRemoteService().emdk_securestorage_12_ISecureStorageService_checkEfsMountStatus(efsPath, efsType);
    }

    /**
     * Unlike every other method in this class, this one forwards to a remote method whose name
     * carries the 32 segment instead of 12.
     */
    public boolean isSdcardMounted() throws RemoteException {
        return getRemoteService().emdk_securestorage_32_ISecureStorageService_isSdcardMounted();
    }

}
