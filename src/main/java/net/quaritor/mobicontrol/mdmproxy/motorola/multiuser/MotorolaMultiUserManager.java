/*
 * Exposes the full remote multi-user manager over Binder. It covers user accounts and passwords,
 * login and logout, admin rights, data separation, protected processes, remote authentication,
 * screen lock, preferred activities and device power actions. Every public method goes through
 * connectMultiUserManager, which asks the inherited getService for the interface bound to a fixed
 * action string, then forwards its arguments and returns the remote result without change. The
 * class holds no fields of its own, so values such as the active user are read from the remote
 * side on each call. A RemoteException from connecting or calling reaches the caller.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.multiuser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.multiuser.IMultiUserManager;

import java.util.List;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around {@link com.zalvidor.emdk.multiuser.IMultiUserManager}.
 */

public class MotorolaMultiUserManager extends BaseExternalServiceWrapper<IMultiUserManager> {
    public MotorolaMultiUserManager(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IMultiUserManager getFromBinder(IBinder binder) {
        // Converts a raw binder to the typed interface: the local object for an in-process binder,
        // a proxy otherwise.
        return IMultiUserManager.Stub.asInterface(binder);
    }

    private IMultiUserManager connectMultiUserManager() throws RemoteException {
        // Uses the same action string as the smaller multi-user wrapper, so both talk to one
        // service.
        return getService(new Intent("com.zalvidor.emdk.proxyframework.IMultiUserManager"));
    }

    /**
     * No check for an existing or missing user is made here; the remote boolean is returned as is.
     */
    public boolean addUser(String username) throws RemoteException {
        return connectMultiUserManager().addUser(username);
    }

    public boolean deleteUser(String username) throws RemoteException {
        return connectMultiUserManager().deleteUser(username);
    }

    public List<String> getUsers() throws RemoteException {
        return connectMultiUserManager().getUsers();
    }

    public boolean getUserEnabled(String username) throws RemoteException {
        return connectMultiUserManager().getUserEnabled(username);
    }

    public boolean enableUser(String username) throws RemoteException {
        return connectMultiUserManager().enableUser(username);
    }

    public boolean disableUser(String username) throws RemoteException {
        return connectMultiUserManager().disableUser(username);
    }

    /**
     * flags is passed to the remote call untouched; its meaning is set by the remote interface.
     */
    public boolean setUserPassword(final String username, final String password, final int flags) throws RemoteException {
        return connectMultiUserManager().setUserPassword(username, password, flags);
    }

    /**
     * Unlike setUserPassword, this takes no flags argument and sends the password string as given.
     */
    public boolean setEncryptedPassword(String username, String password) throws RemoteException {
        return connectMultiUserManager().setEncryptedPassword(username, password);
    }

    public boolean enableAdminPermission(String username) throws RemoteException {
        return connectMultiUserManager().enableAdminPermission(username);
    }

    public boolean disableAdminPermission(String username) throws RemoteException {
        return connectMultiUserManager().disableAdminPermission(username);
    }

    /**
     * Multi-user mode and data separation each use separate enable and disable calls, with
     * isMultiUserEnabled and isDataSeparationEnabled to read them back.
     */
    public boolean enableMultiUser() throws RemoteException {
        return connectMultiUserManager().enableMultiUser();
    }

    public boolean disableMultiUser() throws RemoteException {
        return connectMultiUserManager().disableMultiUser();
    }

    public boolean enableDataSeparation() throws RemoteException {
        return connectMultiUserManager().enableDataSeparation();
    }

    public boolean disableDataSeparation() throws RemoteException {
        return connectMultiUserManager().disableDataSeparation();
    }

    /**
     * Protected processes are named by string; getProtectedProcesses reads the list back with a
     * flags argument.
     */
    public boolean addProtectedProcess(String processName) throws RemoteException {
        return connectMultiUserManager().addProtectedProcess(processName);
    }

    public boolean removeProtectedProcess(String processName) throws RemoteException {
        return connectMultiUserManager().removeProtectedProcess(processName);
    }

    public boolean deleteUserData(String username) throws RemoteException {
        return connectMultiUserManager().deleteUserData(username);
    }

    /**
     * clearLock, saveLockPassword and the device actions below return void, so the caller gets no
     * success flag and only a RemoteException signals a failed call.
     */
    public void clearLock() throws RemoteException {
        connectMultiUserManager().clearLock();
    }

    public void saveLockPassword(String password) throws RemoteException {
        connectMultiUserManager().saveLockPassword(password);
    }

    public boolean isLockPasswordEnabled() throws RemoteException {
        return connectMultiUserManager().isLockPasswordEnabled();
    }

    public String getActiveUser() throws RemoteException {
        return connectMultiUserManager().getActiveUser();
    }

    public boolean isMultiUserEnabled() throws RemoteException {
        return connectMultiUserManager().isMultiUserEnabled();
    }

    public boolean isDataSeparationEnabled() throws RemoteException {
        return connectMultiUserManager().isDataSeparationEnabled();
    }

    /**
     * Takes no username, unlike setUserPassword; the current password is sent along with the new
     * one.
     */
    public boolean setPassword(String currentPassword, String newPassword) throws RemoteException {
        return connectMultiUserManager().setPassword(currentPassword, newPassword);
    }

    public boolean login(String username, String password) throws RemoteException {
        return connectMultiUserManager().login(username, password);
    }

    /**
     * remoteResult is forwarded as an int alongside the credentials, and the wrapper does not
     * interpret it.
     */
    public boolean remoteLogin(String username, String password, final int remoteResult) throws RemoteException {
        return connectMultiUserManager().remoteLogin(username, password, remoteResult);
    }

    public boolean logout() throws RemoteException {
        return connectMultiUserManager().logout();
    }

    /**
     * cachedLogin has the same signature as login but is a separate remote call, and this wrapper
     * does not choose between them.
     */
    public boolean cachedLogin(String username, String password) throws RemoteException {
        return connectMultiUserManager().cachedLogin(username, password);
    }

    /**
     * hasAdminPermission takes no name, while userHasAdminPermission checks a given user.
     */
    public boolean hasAdminPermission() throws RemoteException {
        return connectMultiUserManager().hasAdminPermission();
    }

    public boolean userHasAdminPermission(String username) throws RemoteException {
        return connectMultiUserManager().userHasAdminPermission(username);
    }

    public boolean enableRemoteAuth() throws RemoteException {
        return connectMultiUserManager().enableRemoteAuth();
    }

    public boolean disableRemoteAuth() throws RemoteException {
        return connectMultiUserManager().disableRemoteAuth();
    }

    public boolean isRemoteAuthEnabled() throws RemoteException {
        return connectMultiUserManager().isRemoteAuthEnabled();
    }

    /**
     * Server address, port and encryption type go out as given; getServerCredentials returns a
     * single String from the remote side.
     */
    public boolean setServerCredentials(String mServerIP, int mPort, final int mEncryptionType) throws RemoteException {
        return connectMultiUserManager().setServerCredentials(mServerIP, mPort, mEncryptionType);
    }

    public String getServerCredentials() throws RemoteException {
        return connectMultiUserManager().getServerCredentials();
    }

    public List<String> getProtectedProcesses(int flags) throws RemoteException {
        return connectMultiUserManager().getProtectedProcesses(flags);
    }

    /**
     * The attempt count is passed unchecked, so zero or negative values reach the remote side
     * unchanged.
     */
    public boolean setScreenUnlockAttempts(int failedAttemptsBeforeTimeout) throws RemoteException {
        return connectMultiUserManager().setScreenUnlockAttempts(failedAttemptsBeforeTimeout);
    }

    public int getScreenUnlockAttempts() throws RemoteException {
        return connectMultiUserManager().getScreenUnlockAttempts();
    }

    public void closeActiveUserApplications() throws RemoteException {
        connectMultiUserManager().closeActiveUserApplications();
    }

    public void suspendDevice() throws RemoteException {
        connectMultiUserManager().suspendDevice();
    }

    public void resumeDevice() throws RemoteException {
        connectMultiUserManager().resumeDevice();
    }

    public void rebootDevice() throws RemoteException {
        connectMultiUserManager().rebootDevice();
    }

    /**
     * The filter, match value and component array go to the remote call as given; the array is not
     * copied here.
     */
    public void addPreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) throws RemoteException {
        connectMultiUserManager().addPreferredAct(filter, match, set, activity);
    }

    /**
     * Takes the same parameters as addPreferredAct but sends them to a separate remote replace
     * call.
     */
    public void replacePreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) throws RemoteException {
        connectMultiUserManager().replacePreferredAct(filter, match, set, activity);
    }

    public void clearPackagePreferredAct(String packageName) throws RemoteException {
        connectMultiUserManager().clearPackagePreferredAct(packageName);
    }

    /**
     * time is a long sent unchanged; its unit is fixed by the remote interface.
     */
    public void gotoSleep(long time) throws RemoteException {
        connectMultiUserManager().gotoSleep(time);
    }

    public boolean isDsModeEnabled() throws RemoteException {
        return connectMultiUserManager().isDsModeEnabled();
    }
}
