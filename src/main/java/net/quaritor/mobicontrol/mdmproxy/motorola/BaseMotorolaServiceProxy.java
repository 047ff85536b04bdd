/*
 * Shared base for the service proxy classes that extend it. It passes "MotorolaServiceImpl" to
 * MotorolaBinderServiceProxy, turns a binder into IMotorolaService through its Stub, and gives
 * subclasses a typed getRemoteService().
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

/**
 * Base Proxy class for Motorola MDM
 */

public abstract class BaseMotorolaServiceProxy extends MotorolaBinderServiceProxy<IMotorolaService> {

	public BaseMotorolaServiceProxy(@NotNull Context context) {
		super(context, "MotorolaServiceImpl");
	}

	@Override
	protected IMotorolaService getFromBinder(IBinder binder) {
		return IMotorolaService.Stub.asInterface(binder);
	}

	protected IMotorolaService getRemoteService()  throws RemoteException {
		return (IMotorolaService) getRemoteService(this);
	}
}
