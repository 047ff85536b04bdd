/*
 * Plain stand-in for the device vendor's USB mode service (part of the device's SDK): it keeps the
 * USB mass-storage and ADB modes it is given and reports them as 1 (on) or 0 (off).
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UsbModeChangeService extends Service {
    private boolean usbMassStorage;
    private boolean adbDebug;

    private final IUsbModeChangeService.Stub binder = new IUsbModeChangeService.Stub() {
        @Override
        public boolean setUsbMassStorageMode(boolean mode) {
            usbMassStorage = mode;
            return true;
        }

        @Override
        public int getUsbMassStorageMode() {
            return usbMassStorage ? 1 : 0;
        }

        @Override
        public boolean setAdbDebugMode(boolean mode) {
            adbDebug = mode;
            return true;
        }

        @Override
        public int getAdbDebugMode() {
            return adbDebug ? 1 : 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
