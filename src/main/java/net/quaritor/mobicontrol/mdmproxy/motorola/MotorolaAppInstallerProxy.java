/*
 * Forwards package install and delete requests to the service that getRemoteService() returns anew
 * on each call, and hands back its int result unchanged. A RemoteException reaches the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaAppInstallerProxy extends BaseMotorolaServiceProxy {

	public MotorolaAppInstallerProxy(@NotNull Context context) {
		super(context);
	}

	public int installPackage(Uri packageURI, int flags, String installerPackageName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppInstallerService_installPackage(packageURI, flags, installerPackageName);
	}

	public int deletePackage(String packageName, int flags) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppInstallerService_deletePackage(packageName, flags);
	}

}
