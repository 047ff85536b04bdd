// Stand-in for the device vendor's SDK interface (no registry serves it): the Bluetooth mode, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

interface IBluetoothModeChangeService {
    boolean setBluetoothMode(boolean mode);
    boolean getBluetoothStatus();
}
