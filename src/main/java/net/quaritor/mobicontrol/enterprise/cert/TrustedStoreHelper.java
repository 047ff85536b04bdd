package net.quaritor.mobicontrol.enterprise.cert;

import android.os.RemoteException;

import com.google.common.base.Optional;

/**
 * The user-trusted CA store of the device.
 */
interface TrustedStoreHelper {
    boolean installInTrustedAndroidCAStore(byte[] caCert) throws RemoteException;

    /**
     * @return the store's alias of the certificate with that serial number, as CertificateUtils.bigIntegerToHexString gives it
     */
    Optional<String> findInTrustedAndroidCAStore(String hexSerial) throws RemoteException;

    boolean removeFromTrustedAndroidCAStore(String alias) throws RemoteException;

    boolean resetTrustedAndroidCAStore() throws RemoteException;
}
