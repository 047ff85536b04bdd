/*
 * Sets and reads the Bluetooth mode through the remote service. The flag is forwarded unchanged
 * and the service's boolean comes back as is, with the service fetched again on each call.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaBluetoothModeChangeProxy extends BaseMotorolaServiceProxy {


	public MotorolaBluetoothModeChangeProxy(@NotNull Context context) {
		super(context);
	}

	public boolean setBluetoothMode(boolean mode) throws RemoteException {
		return getRemoteService().emdk_proxyframework_32_IBluetoothModeChangeService_setBluetoothMode(mode);
	}

	public boolean getBluetoothStatus() throws RemoteException {
		return getRemoteService().emdk_proxyframework_32_IBluetoothModeChangeService_getBluetoothStatus();
	}

}
