/*
 * Manages application lockout through a remote Binder service, covering groups of users and
 * applications, the global lock switch and the home key. Each public method obtains the interface
 * through connectAppLockoutService, which resolves it by the interface's class name via the
 * inherited getService. The method then forwards its arguments and result unchanged. Writes report
 * success as a boolean from the remote side, reads return lists of names, and RemoteException
 * propagates to the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.IAppLockoutService;

import java.util.List;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around {@link com.zalvidor.emdk.proxyframework.IAppLockoutService}.
 */

public class MotorolaAppLockoutService extends BaseExternalServiceWrapper<IAppLockoutService> {
    public MotorolaAppLockoutService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IAppLockoutService getFromBinder(IBinder binder) {
        // Converts a raw binder to the typed interface, giving the local object for an in-process
        // binder and a proxy otherwise.
        return IAppLockoutService.Stub.asInterface(binder);
    }

    private IAppLockoutService connectAppLockoutService() throws RemoteException {
        // The interface class name doubles as the Intent action, so no separate action string has
        // to be kept in sync.
        return getService(new Intent(IAppLockoutService.class.getName()));
    }

    public boolean addGroup(String groupName) throws RemoteException {
        return connectAppLockoutService().addGroup(groupName);
    }

    public boolean deleteGroup(String groupName) throws RemoteException {
        return connectAppLockoutService().deleteGroup(groupName);
    }

    /**
     * Users and groups are linked only by name strings; this wrapper does not check that either
     * exists.
     */
    public boolean addUserToGroup(String groupName, String userName) throws RemoteException {
        return connectAppLockoutService().addUserToGroup(groupName, userName);
    }

    public boolean deleteUserFromGroup(String groupName, String userName) throws RemoteException {
        return connectAppLockoutService().deleteUserFromGroup(groupName, userName);
    }

    public boolean addApplicationToGroup(String groupName, String applicationName) throws RemoteException {
        return connectAppLockoutService().addApplicationToGroup(groupName, applicationName);
    }

    public boolean deleteApplicationFromGroup(String groupName, String applicationName) throws RemoteException {
        return connectAppLockoutService().deleteApplicationFromGroup(groupName, applicationName);
    }

    /**
     * Enabling and disabling the lock are separate remote calls rather than one method with a
     * flag; isAppLockEnabled reads the resulting state.
     */
    public boolean enableApplicationLock() throws RemoteException {
        return connectAppLockoutService().enableApplicationLock();
    }

    public boolean disableApplicationLock() throws RemoteException {
        return connectAppLockoutService().disableApplicationLock();
    }

    public List<String> getGroups() throws RemoteException {
        return connectAppLockoutService().getGroups();
    }

    public List<String> getApplicationsInGroup(String groupName) throws RemoteException {
        return connectAppLockoutService().getApplicationsInGroup(groupName);
    }

    public List<String> getUsersInGroup(String groupName) throws RemoteException {
        return connectAppLockoutService().getUsersInGroup(groupName);
    }

    public List<String> getGroupsForUser(String userName) throws RemoteException {
        return connectAppLockoutService().getGroupsForUser(userName);
    }

    /**
     * The per-user application list is computed remotely, and the wrapper returns it without
     * change.
     */
    public List<String> getPermittedApplicationsForUser(String userName) throws RemoteException {
        return connectAppLockoutService().getPermittedApplicationsForUser(userName);
    }

    public boolean isApplicationAllowed(String applicationName) throws RemoteException {
        return connectAppLockoutService().isApplicationAllowed(applicationName);
    }

    /**
     * The home key toggles have no matching getter in this wrapper.
     */
    public boolean enableHomeKey() throws RemoteException {
        return connectAppLockoutService().enableHomeKey();
    }

    public boolean disableHomeKey() throws RemoteException {
        return connectAppLockoutService().disableHomeKey();
    }

    public boolean isAppLockEnabled() throws RemoteException {
        return connectAppLockoutService().isAppLockEnabled();
    }
}
