/*
 * Forwards a package name to the remote service to set the default home screen, and returns the
 * service's int result unchanged.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaHomeScreenDefaultProxy extends BaseMotorolaServiceProxy {

	public MotorolaHomeScreenDefaultProxy(@NotNull Context context) {
		super(context);
	}

	public int setDefaultHomeScreen(String pkgName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IHomeScreenDefaultService_setDefaultHomeScreen(pkgName);
	}
}
