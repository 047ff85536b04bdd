// Stand-in for the device vendor's SDK interface (no registry serves it): the app lockout groups, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

interface IAppLockoutService {
    boolean addGroup(String groupName);
    boolean deleteGroup(String groupName);
    boolean addUserToGroup(String groupName, String userName);
    boolean deleteUserFromGroup(String groupName, String userName);
    boolean addApplicationToGroup(String groupName, String applicationName);
    boolean deleteApplicationFromGroup(String groupName, String applicationName);
    boolean enableApplicationLock();
    boolean disableApplicationLock();
    List<String> getGroups();
    List<String> getApplicationsInGroup(String groupName);
    List<String> getUsersInGroup(String groupName);
    List<String> getGroupsForUser(String userName);
    List<String> getPermittedApplicationsForUser(String userName);
    boolean isApplicationAllowed(String applicationName);
    boolean enableHomeKey();
    boolean disableHomeKey();
    boolean isAppLockEnabled();
}
