/*
 * Plain stand-in for the device vendor's app lockout service (part of the device's SDK): groups of
 * users and applications, the application lock and the home key, kept in memory. While the lock is on,
 * only the applications of some group are allowed.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLockoutService extends Service {
    private final Map<String, Set<String>> groupUsers = new LinkedHashMap<>();
    private final Map<String, Set<String>> groupApplications = new LinkedHashMap<>();
    private boolean applicationLock;
    private boolean homeKey = true;

    private final IAppLockoutService.Stub binder = new IAppLockoutService.Stub() {
        @Override
        public boolean addGroup(String groupName) {
            if (groupUsers.containsKey(groupName)) {
                return false;
            }
            groupUsers.put(groupName, new LinkedHashSet<>());
            groupApplications.put(groupName, new LinkedHashSet<>());
            return true;
        }

        @Override
        public boolean deleteGroup(String groupName) {
            groupApplications.remove(groupName);
            return groupUsers.remove(groupName) != null;
        }

        @Override
        public boolean addUserToGroup(String groupName, String userName) {
            return groupUsers.containsKey(groupName) && groupUsers.get(groupName).add(userName);
        }

        @Override
        public boolean deleteUserFromGroup(String groupName, String userName) {
            return groupUsers.containsKey(groupName) && groupUsers.get(groupName).remove(userName);
        }

        @Override
        public boolean addApplicationToGroup(String groupName, String applicationName) {
            return groupApplications.containsKey(groupName) && groupApplications.get(groupName).add(applicationName);
        }

        @Override
        public boolean deleteApplicationFromGroup(String groupName, String applicationName) {
            return groupApplications.containsKey(groupName) && groupApplications.get(groupName).remove(applicationName);
        }

        @Override
        public boolean enableApplicationLock() {
            applicationLock = true;
            return true;
        }

        @Override
        public boolean disableApplicationLock() {
            applicationLock = false;
            return true;
        }

        @Override
        public List<String> getGroups() {
            return new ArrayList<>(groupUsers.keySet());
        }

        @Override
        public List<String> getApplicationsInGroup(String groupName) {
            return new ArrayList<>(groupApplications.getOrDefault(groupName, new LinkedHashSet<>()));
        }

        @Override
        public List<String> getUsersInGroup(String groupName) {
            return new ArrayList<>(groupUsers.getOrDefault(groupName, new LinkedHashSet<>()));
        }

        @Override
        public List<String> getGroupsForUser(String userName) {
            List<String> groups = new ArrayList<>();
            for (Map.Entry<String, Set<String>> group : groupUsers.entrySet()) {
                if (group.getValue().contains(userName)) {
                    groups.add(group.getKey());
                }
            }
            return groups;
        }

        @Override
        public List<String> getPermittedApplicationsForUser(String userName) {
            Set<String> applications = new LinkedHashSet<>();
            for (String group : getGroupsForUser(userName)) {
                applications.addAll(groupApplications.get(group));
            }
            return new ArrayList<>(applications);
        }

        @Override
        public boolean isApplicationAllowed(String applicationName) {
            if (!applicationLock) {
                return true;
            }
            for (Set<String> applications : groupApplications.values()) {
                if (applications.contains(applicationName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean enableHomeKey() {
            homeKey = true;
            return true;
        }

        @Override
        public boolean disableHomeKey() {
            homeKey = false;
            return true;
        }

        @Override
        public boolean isAppLockEnabled() {
            return applicationLock;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
