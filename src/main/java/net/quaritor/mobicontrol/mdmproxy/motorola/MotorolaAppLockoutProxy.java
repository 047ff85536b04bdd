/*
 * Exposes application lockout controls by forwarding each call, with its arguments unchanged, to
 * the service fetched anew from getRemoteService(). These cover groups, their users and
 * applications, the lock itself and the home key. No state is kept here, so results reflect what
 * the service holds at call time. A RemoteException reaches the caller unhandled, and boolean
 * results are passed through without interpretation.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MotorolaAppLockoutProxy extends BaseMotorolaServiceProxy {

	public MotorolaAppLockoutProxy(@NotNull Context context) {
		super(context);
	}

	/**
	 * groupName is not checked here; null or empty values go to the service as given.
	 */
	public boolean addGroup(String groupName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_addGroup(groupName);
	}

	public boolean deleteGroup(String groupName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_deleteGroup(groupName);
	}

	/**
	 * Takes the group first and the user second; swapping the two arguments still compiles but
	 * names the wrong entities.
	 */
	public boolean addUserToGroup(String groupName, String userName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_addUserToGroup(groupName, userName);
	}

	public boolean deleteUserFromGroup(String groupName, String userName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_deleteUserFromGroup(groupName, userName);
	}

	public boolean addApplicationToGroup(String groupName, String applicationName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_addApplicationToGroup(groupName, applicationName);
	}

	public boolean deleteApplicationFromGroup(String groupName, String applicationName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_deleteApplicationFromGroup(groupName, applicationName);
	}

	/**
	 * Enabling and disabling are separate calls rather than one flag; the boolean is the service's
	 * own result.
	 */
	public boolean enableApplicationLock() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_enableApplicationLock();
	}

	public boolean disableApplicationLock() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_disableApplicationLock();
	}

	/**
	 * The list comes straight from the service; this class neither copies nor filters it.
	 */
	public List<String> getGroups() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_getGroups();
	}

	public List<String> getApplicationsInGroup(String groupName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_getApplicationsInGroup(groupName);
	}

	public List<String> getUsersInGroup(String groupName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_getUsersInGroup(groupName);
	}

	public List<String> getGroupsForUser(String userName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_getGroupsForUser(userName);
	}

	public List<String> getPermittedApplicationsForUser(String userName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_getPermittedApplicationsForUser(userName);
	}

	/**
	 * No answer is cached here, so each check goes back to the service.
	 */
	public boolean isApplicationAllowed(String applicationName) throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_isApplicationAllowed(applicationName);
	}

	public boolean enableHomeKey() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_enableHomeKey();
	}

	public boolean disableHomeKey() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_disableHomeKey();
	}

	/**
	 * Reports the lock state held by the service, not anything tracked in this class.
	 */
	public boolean isAppLockEnabled() throws RemoteException {
		return getRemoteService().emdk_proxyframework_10_IAppLockoutService_isAppLockEnabled();
	}
}
