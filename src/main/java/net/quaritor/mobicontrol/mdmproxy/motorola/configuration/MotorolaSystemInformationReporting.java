/*
 * Gives file-style read access and version reporting through the remote system information
 * service. open returns an int identifier that read and close take back. list and getMXVersionInfo
 * return remote results directly. This class stores no handles, so tracking and closing them is
 * left to callers.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.ISystemInformationReporting;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around ISystemInformationReporting.
 */
public class MotorolaSystemInformationReporting extends BaseExternalServiceWrapper<ISystemInformationReporting> {

    public MotorolaSystemInformationReporting(@NotNull Context context) {
        super(context);
    }

    @Override
    protected ISystemInformationReporting getFromBinder(IBinder service) {
        // Turns the service binder into the typed ISystemInformationReporting proxy.
        return ISystemInformationReporting.Stub.asInterface(service);
    }

    private ISystemInformationReporting getSystemInformationReporting() throws RemoteException {
        // The Intent's action is the interface's fully qualified class name, and the service is
        // fetched anew on each call.
        return getService(new Intent(ISystemInformationReporting.class.getName()));
    }

    public int open(String fileName) throws RemoteException {
        return getSystemInformationReporting().open(fileName);
    }

    public void close(int fileIdentifier) throws RemoteException {
        getSystemInformationReporting().close(fileIdentifier);
    }

    public int read(int fileIdentifier, byte[] output) throws RemoteException {
        // The caller's buffer goes to the remote read, and the int result is the remote value.
        return getSystemInformationReporting().read(fileIdentifier, output);
    }

    public String[] list(String path) throws RemoteException {
        return getSystemInformationReporting().list(path);
    }

    public String getMXVersionInfo() throws RemoteException {
        return getSystemInformationReporting().getMXVersionInfo();
    }

}
