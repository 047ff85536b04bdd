/*
 * Proxy for switching USB mass storage and ADB debugging through the remote service. Each setter
 * takes a boolean and returns the service's boolean, each getter returns an int, and all arguments
 * and results are forwarded unchanged.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaUsbModeChangeProxy extends BaseMotorolaServiceProxy {

    public MotorolaUsbModeChangeProxy(@NotNull Context callerContext) {
        super(callerContext);
    }

    public boolean setUsbMassStorageMode(boolean enableMode) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IUsbModeChangeService_setUsbMassStorageMode(enableMode);
    }

    /**
     * The getter returns an int rather than a boolean, so its values are defined by the service
     * and not by the setter's flag.
     */
    public int getUsbMassStorageMode() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IUsbModeChangeService_getUsbMassStorageMode();
    }

    public boolean setAdbDebugMode(boolean enableMode) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IUsbModeChangeService_setAdbDebugMode(enableMode);
    }

    public int getAdbDebugMode() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IUsbModeChangeService_getAdbDebugMode();
    }
}
