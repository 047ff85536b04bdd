/*
 * Proxy for reading system information from the remote service through int resource IDs. open
 * takes a path and returns an int, and read and close each take an int resource ID. Every method
 * forwards its arguments unchanged and returns the remote result.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaSystemInformationReportingProxy extends BaseMotorolaServiceProxy {

    public MotorolaSystemInformationReportingProxy(@NotNull Context callerContext) {
        super(callerContext);
    }

    public int open(String resourcePath) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISystemInformationReporting_open(resourcePath);
    }

    public void close(int resourceID) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISystemInformationReporting_close(resourceID);
    }

    /**
     * The caller supplies buff, and the int result is returned exactly as the remote call gives
     * it.
     */
    public int read(int resourceID, byte[] buff) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISystemInformationReporting_read(resourceID, buff);
    }

    /**
     * The directory listing array is returned with no null check in this class.
     */
    public String[] list(String directory) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISystemInformationReporting_list(directory);
    }

    public String getMXVersionInfo() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISystemInformationReporting_getMXVersionInfo();
    }

}
