/*
 * Manages device users, logins, lock passwords, remote authentication, protected processes,
 * preferred activities, power actions and several device toggles. It forwards each call to the
 * service from getRemoteService(). Arguments and results pass through unchanged and nothing is
 * cached, so each getter asks the service again and a RemoteException reaches the caller. Methods
 * from getPasswordDaysLeft onward call _32_-prefixed service methods and the earlier ones call
 * _10_-prefixed ones, so the two groups rely on different parts of the service interface.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.RemoteException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MotorolaMultiUserManagerProxy extends BaseMotorolaServiceProxy {

	public MotorolaMultiUserManagerProxy(@NotNull Context context) {
		super(context);
	}

	/**
	 * userName is not checked here; duplicates, nulls and unknown names reach the service as
	 * given, and its boolean is returned.
	 */
	public boolean addUser(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_addUser(userName);
	}

	public boolean deleteUser(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_deleteUser(userName);
	}

	public List<String> getUsers() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getUsers();
	}

	public boolean getUserEnabled(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getUserEnabled(userName);
	}

	/**
	 * Enabling or disabling a user is separate from adding or deleting one; getUserEnabled reads
	 * the state back.
	 */
	public boolean enableUser(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_enableUser(userName);
	}

	public boolean disableUser(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_disableUser(userName);
	}

	/**
	 * authType is a raw int forwarded unchanged; this class defines no constants for it.
	 */
	public boolean setUserPassword(String userName, String password, int authType) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_setUserPassword(userName, password, authType);
	}

	/**
	 * Unlike setUserPassword, this takes no authType; the password string is forwarded as given.
	 */
	public boolean setEncryptedPassword(String userName, String password) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_setEncryptedPassword(userName, password);
	}

	public boolean enableAdminPermission(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_enableAdminPermission(userName);
	}

	public boolean disableAdminPermission(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_disableAdminPermission(userName);
	}

	public boolean enableMultiUser() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_enableMultiUser();
	}

	public boolean disableMultiUser() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_disableMultiUser();
	}

	public boolean enableDataSeparation() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_enableDataSeparation();
	}

	public boolean disableDataSeparation() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_disableDataSeparation();
	}

	public boolean addProtectedProcess(String packageName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_addProtectedProcess(packageName);
	}

	public boolean removeProtectedProcess(String packageName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_removeProtectedProcess(packageName);
	}

	/**
	 * deleteUserData is its own call alongside deleteUser; neither one invokes the other here.
	 */
	public boolean deleteUserData(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_deleteUserData(userName);
	}

	/**
	 * clearLock and saveLockPassword return nothing; read the state back with
	 * isLockPasswordEnabled.
	 */
	public void clearLock() throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_clearLock();
	}

	public void saveLockPassword(String password) throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_saveLockPassword(password);
	}

	public boolean isLockPasswordEnabled() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_isLockPasswordEnabled();
	}

	/**
	 * Returns the service's string as given; no default is substituted here.
	 */
	public String getActiveUser() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getActiveUser();
	}

	public boolean isMultiUserEnabled() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_isMultiUserEnabled();
	}

	public boolean isDataSeparationEnabled() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_isDataSeparationEnabled();
	}

	/**
	 * Takes the current and new password but no user name, unlike setUserPassword.
	 */
	public boolean setPassword(String currentPassword, String newPassword) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_setPassword(currentPassword, newPassword);
	}

	public boolean login(String userName, String password) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_login(userName, password);
	}

	/**
	 * Like login, but with an extra int type forwarded unchanged.
	 */
	public boolean remoteLogin(String userName, String password, int type) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_remoteLogin(userName, password, type);
	}

	public boolean logout() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_logout();
	}

	/**
	 * cachedLogin has the same parameters as login but is a separate service call.
	 */
	public boolean cachedLogin(String userName, String password) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_cachedLogin(userName, password);
	}

	/**
	 * hasAdminPermission takes no user, while userHasAdminPermission below asks about a named one.
	 */
	public boolean hasAdminPermission() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_hasAdminPermission();
	}

	public boolean userHasAdminPermission(String userName) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_userHasAdminPermission(userName);
	}

	public boolean enableRemoteAuth() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_enableRemoteAuth();
	}

	public boolean disableRemoteAuth() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_disableRemoteAuth();
	}

	public boolean isRemoteAuthEnabled() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_isRemoteAuthEnabled();
	}

	/**
	 * The m-prefixed parameters are forwarded in order: address string, port, then encryption
	 * type.
	 */
	public boolean setServerCredentials(String mServerIP, int mPort, int mEncryptionType) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_setServerCredentials(mServerIP, mPort, mEncryptionType);
	}

	/**
	 * The credentials come back as one string, which is not parsed here.
	 */
	public String getServerCredentials() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getServerCredentials();
	}

	/**
	 * forCurrentUser is an int, not a boolean, and is passed through as given.
	 */
	public List<String> getProtectedProcesses(int forCurrentUser) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getProtectedProcesses(forCurrentUser);
	}

	/**
	 * The attempt count goes to the service unchecked; zero or negative values are not rejected
	 * here.
	 */
	public boolean setScreenUnlockAttempts(int failedAttemptsBeforeTimeout) throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_setScreenUnlockAttempts(failedAttemptsBeforeTimeout);
	}

	public int getScreenUnlockAttempts() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_getScreenUnlockAttempts();
	}

	public void closeActiveUserApplications() throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_closeActiveUserApplications();
	}

	/**
	 * Power actions return nothing; only a RemoteException tells the caller that something went
	 * wrong.
	 */
	public void suspendDevice() throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_suspendDevice();
	}

	public void resumeDevice() throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_resumeDevice();
	}

	public void rebootDevice() throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_rebootDevice();
	}

	/**
	 * Add and replace take the same filter, match, component set and target activity; the array is
	 * forwarded without copying.
	 */
	public void addPreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_addPreferredAct(filter, match, set, activity);
	}

	public void replacePreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_replacePreferredAct(filter, match, set, activity);
	}

	/**
	 * Takes only a package name, not the filter used when adding.
	 */
	public void clearPackagePreferredAct(String packageName) throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_clearPackagePreferredAct(packageName);
	}

	/**
	 * time is a long forwarded unchanged; its unit is not defined in this class.
	 */
	public void gotoSleep(long time) throws RemoteException {
		getRemoteService().emdk_multiuser_10_IMultiUserManager_gotoSleep(time);
	}

	/**
	 * isDsModeEnabled is a separate service query from isDataSeparationEnabled.
	 */
	public boolean isDsModeEnabled() throws RemoteException {
		return getRemoteService().emdk_multiuser_10_IMultiUserManager_isDsModeEnabled();
	}

	/**
	 * First of the _32_-prefixed calls: password-ageing getters and setters come first, then the
	 * camera, USB mass storage and ADB toggles.
	 */
	public int getPasswordDaysLeft() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getPasswordDaysLeft();
	}

	public int getPasswordWarnThreshold() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getPasswordWarnThreshold();
	}

	/**
	 * Setters here return nothing; call getPasswordWarnThreshold to confirm the value.
	 */
	public void setPasswordWarnThreshold(int warnAge) throws RemoteException {
		getRemoteService().emdk_multiuser_32_IMultiUserManager_setPasswordWarnThreshold(warnAge);
	}

	public int getPasswordExpirationThreshold() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getPasswordExpirationThreshold();
	}

	/**
	 * maxDays is forwarded unchecked; zero or negative values are not rejected in this class.
	 */
	public void setPasswordExpirationThreshold(int maxDays) throws RemoteException {
		getRemoteService().emdk_multiuser_32_IMultiUserManager_setPasswordExpirationThreshold(maxDays);
	}

	/**
	 * Unlike the void password setters, the toggles from here on return the service's boolean.
	 */
	public boolean setCameraStatus(boolean isEnabled) throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_setCameraStatus(isEnabled);
	}

	public boolean getCameraStatus() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getCameraStatus();
	}

	public boolean setUsbMassStorageMode(boolean mode) throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_setUsbMassStorageMode(mode);
	}

	public boolean getUsbMassStorageMode() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getUsbMassStorageMode();
	}

	/**
	 * mode is passed straight through; getAdbDebugMode reads the state from the service again.
	 */
	public boolean setAdbDebugMode(boolean mode) throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_setAdbDebugMode(mode);
	}

	public boolean getAdbDebugMode() throws RemoteException {
		return getRemoteService().emdk_multiuser_32_IMultiUserManager_getAdbDebugMode();
	}
}
