/*
 * Manages certificates and private keys on the device by passing each call to the service from
 * getRemoteService(). CA operations take a storeType string, while client-certificate and
 * private-key operations do not. Keystore imports take the raw keystore bytes with its password
 * and type. Byte arrays and passwords are passed on without copying or checks, and a
 * RemoteException reaches the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MotorolaCertInstallerProxy extends BaseMotorolaServiceProxy {
	/**
	 * Store-name constants; the storeType parameters below are plain strings and are not compared
	 * with these here.
	 */
	public static final String TRUSTED_STORE = "TrustedStore";
	public static final String KEY_STORE = "KeyStore";

	public MotorolaCertInstallerProxy(@NotNull Context context) {
		super(context);
	}

	/**
	 * certData goes to the service as given; its encoding is not checked or converted here.
	 */
	public boolean installCACertificate(String alias, byte[] certData, String storeType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_installCACertificate(alias, certData, storeType);
	}

	/**
	 * storeType and keyStoreType are distinct strings in adjacent positions, forwarded to the
	 * service in this same order.
	 */
	public int installCACertificatesFromKeyStore(byte[] keyStoreData, String password, String storeType, String keyStoreType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_installCACertificatesFromKeyStore(keyStoreData, password, storeType, keyStoreType);
	}

	public boolean removeCACertificate(String alias, String storeType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_removeCACertificate(alias, storeType);
	}

	public boolean installClientCertificate(String alias, byte[] certData) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_installClientCertificate(alias, certData);
	}

	public int installClientCertificatesFromKeyStore(byte[] keyStoreData, String password, String keyStoreType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_installClientCertificatesFromKeyStore(keyStoreData, password, keyStoreType);
	}

	public boolean removeClientCertificate(String alias) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_removeClientCertificate(alias);
	}

	/**
	 * This class has no single-key install: private keys come in only through a keystore blob and
	 * go out by alias through removePrivateKey.
	 */
	public int installPrivateKeysFromKeyStore(byte[] keyStoreData, String password, String keyStoreType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_installPrivateKeysFromKeyStore(keyStoreData, password, keyStoreType);
	}

	public boolean removePrivateKey(String alias) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_removePrivateKey(alias);
	}

	public List<String> getCACertificateList(String storeType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_getCACertificateList(storeType);
	}

	public List<String> getClientCertificateList() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_getClientCertificateList();
	}

	/**
	 * Returns the service's raw bytes for the alias; their format is not parsed here.
	 */
	public byte[] getCACertificateInfo(String alias, String storeType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_getCACertificateInfo(alias, storeType);
	}

	public byte[] getClientCertificateInfo(String alias) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_getClientCertificateInfo(alias);
	}

	public boolean unlockAndroidKeyStore(String password) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_unlockAndroidKeyStore(password);
	}

	public boolean setAndroidKeyStorePassword(String password) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_setAndroidKeyStorePassword(password);
	}

	/**
	 * Scoped by the storeType argument it forwards; the service's boolean is returned unchanged.
	 */
	public boolean resetFactoryDefault(String storeType) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_ICertInstallerService_resetFactoryDefault(storeType);
	}
}
