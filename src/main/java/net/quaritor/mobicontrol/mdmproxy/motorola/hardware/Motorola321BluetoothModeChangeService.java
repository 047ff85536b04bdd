/*
 * Switches Bluetooth on or off and reads its state through a remote Binder service. The service is
 * resolved by an Intent whose action is the interface's fully qualified class name. Both calls
 * reconnect through getService and rethrow RemoteException to the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.IBluetoothModeChangeService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

public class Motorola321BluetoothModeChangeService extends BaseExternalServiceWrapper<IBluetoothModeChangeService> {
    public Motorola321BluetoothModeChangeService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IBluetoothModeChangeService getFromBinder(IBinder binder) {
        return IBluetoothModeChangeService.Stub.asInterface(binder);
    }

    private IBluetoothModeChangeService connectBluetoothModeService() throws RemoteException {
        // Using the class name as the action keeps the Intent in step with the interface if it is
        // renamed or moved.
        return getService(new Intent(IBluetoothModeChangeService.class.getName()));
    }

    public boolean setBluetoothMode(boolean mode) throws RemoteException {
        return connectBluetoothModeService().setBluetoothMode(mode);
    }

    public boolean getBluetoothStatus() throws RemoteException {
        return connectBluetoothModeService().getBluetoothStatus();
    }
}
