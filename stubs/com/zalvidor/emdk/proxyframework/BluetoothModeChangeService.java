/*
 * Plain stand-in for the device vendor's Bluetooth mode service (part of the device's SDK): it keeps
 * the mode it is given and reports it as the status.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BluetoothModeChangeService extends Service {
    private boolean bluetoothOn;

    private final IBluetoothModeChangeService.Stub binder = new IBluetoothModeChangeService.Stub() {
        @Override
        public boolean setBluetoothMode(boolean mode) {
            bluetoothOn = mode;
            return true;
        }

        @Override
        public boolean getBluetoothStatus() {
            return bluetoothOn;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
