/*
 * Exposes the remote certificate installer as plain methods. Each one looks up
 * ICertInstallerService through the inherited getService, forwards its arguments and returns the
 * remote result unchanged. This class holds no fields of its own, so every call repeats the
 * lookup. Any RemoteException from the lookup or the call goes straight to the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.cert;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.ICertInstallerService;

import java.util.List;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around ICertInstallerService.
 */
public class MotorolaCertInstallerService extends BaseExternalServiceWrapper<ICertInstallerService> {

	public MotorolaCertInstallerService(@NotNull Context context) {
        // The context is handed to the base class; no other setup happens here.
        super(context);
	}

	@Override
	protected ICertInstallerService getFromBinder(IBinder service) {
		// Turns the service binder into the typed ICertInstallerService proxy.
		return ICertInstallerService.Stub.asInterface(service);
	}

	private ICertInstallerService getCertInstallerService() throws RemoteException {
		// The Intent's action is the interface's fully qualified class name.
		return getService(new Intent(ICertInstallerService.class.getName()));
	}

	public boolean installCACertificate(String data, byte[] certificate, String keyStoreType) throws RemoteException {
		// The boolean is the remote service's answer, returned as is; no local check of data or
		// certificate is made.
		return getCertInstallerService().installCACertificate(data, certificate, keyStoreType);
	}

	public int installCACertificatesFromKeyStore(byte[] data, String password, String pkimetadata, String keyStoreType)
			throws RemoteException {
		return getCertInstallerService().installCACertificatesFromKeyStore(data, password, keyStoreType, pkimetadata);
	}

	public boolean removeCACertificate(String data, String keyStoreType) throws RemoteException {
		return getCertInstallerService().removeCACertificate(data, keyStoreType);
	}

	public boolean installClientCertificate(String data, byte[] certificate) throws RemoteException {
		return getCertInstallerService().installClientCertificate(data, certificate);
	}

	public int installClientCertificatesFromKeyStore(byte[] data, String password, String keyStoreType) throws RemoteException {
		// Key-store imports return the remote int untouched, and this wrapper does not interpret
		// it.
		return getCertInstallerService().installClientCertificatesFromKeyStore(data, password, keyStoreType);
	}

	public boolean removeClientCertificate(String text) throws RemoteException {
		return getCertInstallerService().removeClientCertificate(text);
	}

	public int installPrivateKeysFromKeyStore(byte[] data, String password, String keyStoreType) throws RemoteException {
		return getCertInstallerService().installPrivateKeysFromKeyStore(data, password, keyStoreType);
	}

	public boolean removePrivateKey(String text) throws RemoteException {
		return getCertInstallerService().removePrivateKey(text);
	}

	public List<String> getCACertificateList(String keyStoreType) throws RemoteException {
		// The list is returned straight from the remote call without filtering.
		return getCertInstallerService().getCACertificateList(keyStoreType);
	}

	public List<String> getClientCertificateList() throws RemoteException {
		return getCertInstallerService().getClientCertificateList();
	}

	public byte[] getCACertificateInfo(String text, String keyStoreType) throws RemoteException {
		// Certificate info comes back as raw bytes, and no parsing happens in this class.
		return getCertInstallerService().getCACertificateInfo(text, keyStoreType);
	}

	public byte[] getClientCertificateInfo(String text) throws RemoteException {
		return getCertInstallerService().getClientCertificateInfo(text);
	}

	public boolean unlockAndroidKeyStore(String text) throws RemoteException {
		// Password and unlock calls forward their String argument unchanged, and the remote
		// boolean is the only result.
		return getCertInstallerService().unlockAndroidKeyStore(text);
	}

	public boolean setAndroidKeyStorePassword(String text) throws RemoteException {
		return getCertInstallerService().setAndroidKeyStorePassword(text);
	}

	public boolean resetFactoryDefault(String text) throws RemoteException {
		// A direct pass-through like the rest; its effect is defined entirely by the remote
		// service.
		return getCertInstallerService().resetFactoryDefault(text);
	}
}
