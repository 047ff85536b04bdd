/*
 * Client proxy for the version binder: it converts the raw binder into an IOemServiceInfo, asks it
 * for the supported version name and maps that name onto the Version enum. It returns
 * NOT_SUPPORTED when the remote call fails.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import net.quaritor.mobicontrol.mdmproxy.common.IOemServiceInfo;

import org.jetbrains.annotations.NotNull;

public class MotorolaVersionServiceProxy extends MotorolaBinderServiceProxy<IOemServiceInfo> {

    public MotorolaVersionServiceProxy(@NotNull Context callerContext) {
        // This service name equals the simple name of the class in this package that serves
        // IOemServiceInfo.
        super(callerContext, "MotorolaServiceInfoImpl");
    }

    @Override
    protected IOemServiceInfo getFromBinder(final IBinder binder) {
        return IOemServiceInfo.Stub.asInterface(binder);
    }

    private IOemServiceInfo getOemServiceInfo() throws RemoteException {
        return (IOemServiceInfo) getRemoteService(this);
    }

    public enum Version {

        NOT_SUPPORTED,
        MOTOROLA_MX10,
        MOTOROLA_MX11,
        MOTOROLA_MX12,
        MOTOROLA_MX134,
        MOTOROLA_MX321

    }

    public Version getSupportedApiVersion() {
        try {
            String apiVersion = getOemServiceInfo().getSupportedMdmVersion();
            // valueOf needs an exact constant name, so "MOTOROLA_MX12" gives MOTOROLA_MX12. An
            // unknown name raises IllegalArgumentException and null raises NullPointerException,
            // and the catch below handles neither of them.
            return Version.valueOf(apiVersion);
        } catch (RemoteException e) {
            Log.i("soti-mdm-service",
                    String.format("[getSupportedApiVersion] Err=%s", e));
            return Version.NOT_SUPPORTED;
        }
    }
}
