// Stand-in for the device vendor's SDK interface (no registry serves it): the USB mass-storage and ADB modes, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

interface IUsbModeChangeService {
    boolean setUsbMassStorageMode(boolean mode);
    int getUsbMassStorageMode();
    boolean setAdbDebugMode(boolean mode);
    int getAdbDebugMode();
}
