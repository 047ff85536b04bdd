package net.quaritor.mobicontrol.mdmproxy.motorola.settings;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.ISettingsService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps the same ISettingsService interface as MotorolaSettingsService but exposes only the lock
 * calls. Each method looks up the proxy afresh and lets RemoteException reach the caller.
 */
public class Motorola321SettingsService extends BaseExternalServiceWrapper<ISettingsService> {

    public Motorola321SettingsService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected ISettingsService getFromBinder(IBinder binder) {
        return ISettingsService.Stub.asInterface(binder);
    }

    private ISettingsService getLegacySettingsProxy() throws RemoteException {
        // The bind intent's action is the interface's fully qualified name.
        return getService(new Intent(ISettingsService.class.getName()));
    }

    /**
     * Clears the lock of the device
     */
    public void clearLock() throws RemoteException {
        Log.d("soti-proxy-motorola", "[Motorola321SettingsService][clearLock]");
        getLegacySettingsProxy().clearLock();
    }

    /**
     * Sets the password protection for the device
     *
     * @param password
     * The password string
     */
    public void saveLockPassword(String password) throws RemoteException {
        // The password is masked in this log line, so its value never reaches logcat.
        Log.d("soti-proxy-motorola", "[Motorola321SettingsService][saveLockPassword] ****");
        getLegacySettingsProxy().saveLockPassword(password);
    }

    /**
     * Checks if the device is password protected
     *
     * @return boolean True if the device is password protected, false otherwise
     */
    public boolean isLockPasswordEnabled() throws RemoteException {
        Log.d("soti-proxy-motorola", "[Motorola321SettingsService][isLockPasswordEnabled]");
        return getLegacySettingsProxy().isLockPasswordEnabled();
    }
}
