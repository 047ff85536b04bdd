/*
 * Reads and sets password aging thresholds, and toggles the camera, USB mass storage and ADB
 * debugging, through the remote multi-user manager over Binder. Each method connects via
 * connectMultiUserManager, which resolves the service with a fixed action string through the
 * inherited getService. The method then forwards the call and its result unchanged, letting
 * RemoteException reach the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.multiuser;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.multiuser.IMultiUserManager;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

public class Motorola321MultiUserManager extends BaseExternalServiceWrapper<IMultiUserManager> {
    public Motorola321MultiUserManager(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IMultiUserManager getFromBinder(IBinder binder) {
        // Stub.asInterface returns the local object when the binder lives in this process and a
        // proxy otherwise.
        return IMultiUserManager.Stub.asInterface(binder);
    }

    private IMultiUserManager connectMultiUserManager() throws RemoteException {
        // This action string matches the one in the full multi-user manager wrapper, so both bind
        // the same service.
        return getService(new Intent("com.zalvidor.emdk.proxyframework.IMultiUserManager"));
    }

    public int getPasswordDaysLeft() throws RemoteException {
        return connectMultiUserManager().getPasswordDaysLeft();
    }

    public int getPasswordWarnThreshold() throws RemoteException {
        return connectMultiUserManager().getPasswordWarnThreshold();
    }

    /**
     * The threshold setters return nothing, so a caller can confirm a change only by reading it
     * back with the matching getter.
     */
    public void setPasswordWarnThreshold(int warnAge) throws RemoteException {
        connectMultiUserManager().setPasswordWarnThreshold(warnAge);
    }

    public int getPasswordExpirationThreshold() throws RemoteException {
        return connectMultiUserManager().getPasswordExpirationThreshold();
    }

    public void setPasswordExpirationThreshold(int maxDays) throws RemoteException {
        connectMultiUserManager().setPasswordExpirationThreshold(maxDays);
    }

    /**
     * The camera, USB and ADB setters each return the remote boolean unchanged and have a matching
     * getter to read the state back.
     */
    public boolean setCameraStatus(boolean status) throws RemoteException {
        return connectMultiUserManager().setCameraStatus(status);
    }

    public boolean getCameraStatus() throws RemoteException {
        return connectMultiUserManager().getCameraStatus();
    }

    public boolean setUsbMassStorageMode(boolean mode) throws RemoteException {
        return connectMultiUserManager().setUsbMassStorageMode(mode);
    }

    public boolean getUsbMassStorageMode() throws RemoteException {
        return connectMultiUserManager().getUsbMassStorageMode();
    }

    public boolean setAdbDebugMode(boolean mode) throws RemoteException {
        return connectMultiUserManager().setAdbDebugMode(mode);
    }

    public boolean getAdbDebugMode() throws RemoteException {
        return connectMultiUserManager().getAdbDebugMode();
    }
}
