package net.quaritor.mobicontrol.mdmproxy.motorola.usb;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.IUsbModeChangeService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper over IUsbModeChangeService. Unlike the settings wrappers it logs nothing. Each call
 * looks up the proxy anew and passes RemoteException to the caller.
 */
public class MotorolaUsbModeChangeService extends BaseExternalServiceWrapper<IUsbModeChangeService> {

    public MotorolaUsbModeChangeService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IUsbModeChangeService getFromBinder(IBinder binder) {
        return IUsbModeChangeService.Stub.asInterface(binder);
    }

    private IUsbModeChangeService getUsbModeChangeProxy() throws RemoteException {
        return getService(new Intent(IUsbModeChangeService.class.getName()));
    }

    /**
     * Enables or disables the USB Mass Storage mode.
     *
     * @param mode
     * To enable or disable USB Mass Storage Mode
     */
    public boolean setUsbMassStorageMode(boolean mode) throws RemoteException {
        // Setters take a boolean, but the getters return an int from the remote side that is
        // passed through uninterpreted. A value read here cannot be fed straight back into a
        // setter.
        return getUsbModeChangeProxy().setUsbMassStorageMode(mode);
    }

    /**
     * Gets the current USB Mass Storage mode.
     */
    public int getUsbMassStorageMode() throws RemoteException {
        return getUsbModeChangeProxy().getUsbMassStorageMode();
    }

    /**
     * Enables or disables Android debug mode (ADB mode).
     *
     * @param mode
     * To enable or disable Android debug mode (ADB mode)
     */
    public boolean setAdbDebugMode(boolean mode) throws RemoteException {
        return getUsbModeChangeProxy().setAdbDebugMode(mode);
    }

    /**
     * Gets the current Android debug mode (ADB mode).
     */
    public int getAdbDebugMode() throws RemoteException {
        return getUsbModeChangeProxy().getAdbDebugMode();
    }
}
