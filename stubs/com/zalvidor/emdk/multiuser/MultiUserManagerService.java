/*
 * Plain stand-in for the device vendor's multi-user manager (part of the device's SDK): users with
 * their passwords, enabled state and admin rights, the active user, remote authentication, protected
 * processes, unlock attempts, password aging and the device flags, all kept in memory. Device actions
 * (suspend, resume, reboot, sleep, closing apps) are only recorded.
 */
package com.zalvidor.emdk.multiuser;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MultiUserManagerService extends Service {
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> protectedProcesses = new LinkedHashSet<>();
    private final Map<String, ComponentName> preferredActivities = new HashMap<>();
    private final List<String> deviceActions = new ArrayList<>();
    private String activeUser;
    private boolean multiUser;
    private boolean dataSeparation;
    private boolean remoteAuth;
    private String serverCredentials;
    private int screenUnlockAttempts;
    private String lockPassword;
    private int passwordWarnThreshold;
    private int passwordExpirationThreshold;
    private boolean camera = true;
    private boolean usbMassStorage;
    private boolean adbDebug;

    private static final class User {
        String password;
        long passwordSetAt = System.currentTimeMillis();
        boolean enabled = true;
        boolean admin;
    }

    private final IMultiUserManager.Stub binder = new IMultiUserManager.Stub() {
        @Override
        public boolean addUser(String username) {
            return users.putIfAbsent(username, new User()) == null;
        }

        @Override
        public boolean deleteUser(String username) {
            if (username.equals(activeUser)) {
                activeUser = null;
            }
            return users.remove(username) != null;
        }

        @Override
        public List<String> getUsers() {
            return new ArrayList<>(users.keySet());
        }

        @Override
        public boolean getUserEnabled(String username) {
            return users.containsKey(username) && users.get(username).enabled;
        }

        @Override
        public boolean enableUser(String username) {
            return setEnabled(username, true);
        }

        @Override
        public boolean disableUser(String username) {
            return setEnabled(username, false);
        }

        @Override
        public boolean setUserPassword(String username, String password, int flags) {
            User user = users.get(username);
            if (user == null) {
                return false;
            }
            user.password = password;
            user.passwordSetAt = System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean setEncryptedPassword(String username, String password) {
            return setUserPassword(username, password, 0);
        }

        @Override
        public boolean enableAdminPermission(String username) {
            return setAdmin(username, true);
        }

        @Override
        public boolean disableAdminPermission(String username) {
            return setAdmin(username, false);
        }

        @Override
        public boolean enableMultiUser() {
            multiUser = true;
            return true;
        }

        @Override
        public boolean disableMultiUser() {
            multiUser = false;
            activeUser = null;
            return true;
        }

        @Override
        public boolean enableDataSeparation() {
            dataSeparation = true;
            return true;
        }

        @Override
        public boolean disableDataSeparation() {
            dataSeparation = false;
            return true;
        }

        @Override
        public boolean addProtectedProcess(String processName) {
            return protectedProcesses.add(processName);
        }

        @Override
        public boolean removeProtectedProcess(String processName) {
            return protectedProcesses.remove(processName);
        }

        @Override
        public boolean deleteUserData(String username) {
            return users.containsKey(username) && deviceActions.add("deleteUserData " + username);
        }

        @Override
        public void clearLock() {
            lockPassword = null;
        }

        @Override
        public void saveLockPassword(String password) {
            lockPassword = password;
        }

        @Override
        public boolean isLockPasswordEnabled() {
            return lockPassword != null;
        }

        @Override
        public String getActiveUser() {
            return activeUser;
        }

        @Override
        public boolean isMultiUserEnabled() {
            return multiUser;
        }

        @Override
        public boolean isDataSeparationEnabled() {
            return dataSeparation;
        }

        @Override
        public boolean setPassword(String currentPassword, String newPassword) {
            User user = activeUser == null ? null : users.get(activeUser);
            if (user == null || !Objects.equals(user.password, currentPassword)) {
                return false;
            }
            return setUserPassword(activeUser, newPassword, 0);
        }

        @Override
        public boolean login(String username, String password) {
            User user = users.get(username);
            if (!multiUser || user == null || !user.enabled || !Objects.equals(user.password, password)) {
                return false;
            }
            activeUser = username;
            return true;
        }

        /**
         * The remote server's result 0 accepts the user.
         */
        @Override
        public boolean remoteLogin(String username, String password, int remoteResult) {
            User user = users.get(username);
            if (!multiUser || !remoteAuth || remoteResult != 0 || user == null || !user.enabled) {
                return false;
            }
            activeUser = username;
            return true;
        }

        @Override
        public boolean logout() {
            boolean loggedIn = activeUser != null;
            activeUser = null;
            return loggedIn;
        }

        @Override
        public boolean cachedLogin(String username, String password) {
            return login(username, password);
        }

        @Override
        public boolean hasAdminPermission() {
            return activeUser != null && users.get(activeUser).admin;
        }

        @Override
        public boolean userHasAdminPermission(String username) {
            return users.containsKey(username) && users.get(username).admin;
        }

        @Override
        public boolean enableRemoteAuth() {
            remoteAuth = true;
            return true;
        }

        @Override
        public boolean disableRemoteAuth() {
            remoteAuth = false;
            return true;
        }

        @Override
        public boolean isRemoteAuthEnabled() {
            return remoteAuth;
        }

        @Override
        public boolean setServerCredentials(String serverIp, int port, int encryptionType) {
            serverCredentials = serverIp + ":" + port + ":" + encryptionType;
            return true;
        }

        @Override
        public String getServerCredentials() {
            return serverCredentials;
        }

        @Override
        public List<String> getProtectedProcesses(int flags) {
            return new ArrayList<>(protectedProcesses);
        }

        @Override
        public boolean setScreenUnlockAttempts(int failedAttemptsBeforeTimeout) {
            screenUnlockAttempts = failedAttemptsBeforeTimeout;
            return true;
        }

        @Override
        public int getScreenUnlockAttempts() {
            return screenUnlockAttempts;
        }

        @Override
        public void closeActiveUserApplications() {
            deviceActions.add("closeActiveUserApplications");
        }

        @Override
        public void suspendDevice() {
            deviceActions.add("suspend");
        }

        @Override
        public void resumeDevice() {
            deviceActions.add("resume");
        }

        @Override
        public void rebootDevice() {
            deviceActions.add("reboot");
        }

        @Override
        public void addPreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
            preferredActivities.put(activity.getPackageName(), activity);
        }

        @Override
        public void replacePreferredAct(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
            preferredActivities.put(activity.getPackageName(), activity);
        }

        @Override
        public void clearPackagePreferredAct(String packageName) {
            preferredActivities.remove(packageName);
        }

        @Override
        public void gotoSleep(long time) {
            deviceActions.add("sleep " + time);
        }

        @Override
        public boolean isDsModeEnabled() {
            return dataSeparation;
        }

        /**
         * Days until the active user's password reaches the expiration threshold; -1 without one.
         */
        @Override
        public int getPasswordDaysLeft() {
            if (activeUser == null || passwordExpirationThreshold <= 0) {
                return -1;
            }
            long age = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - users.get(activeUser).passwordSetAt);
            return (int) Math.max(0, passwordExpirationThreshold - age);
        }

        @Override
        public int getPasswordWarnThreshold() {
            return passwordWarnThreshold;
        }

        @Override
        public void setPasswordWarnThreshold(int warnAge) {
            passwordWarnThreshold = warnAge;
        }

        @Override
        public int getPasswordExpirationThreshold() {
            return passwordExpirationThreshold;
        }

        @Override
        public void setPasswordExpirationThreshold(int maxDays) {
            passwordExpirationThreshold = maxDays;
        }

        @Override
        public boolean setCameraStatus(boolean status) {
            camera = status;
            return true;
        }

        @Override
        public boolean getCameraStatus() {
            return camera;
        }

        @Override
        public boolean setUsbMassStorageMode(boolean mode) {
            usbMassStorage = mode;
            return true;
        }

        @Override
        public boolean getUsbMassStorageMode() {
            return usbMassStorage;
        }

        @Override
        public boolean setAdbDebugMode(boolean mode) {
            adbDebug = mode;
            return true;
        }

        @Override
        public boolean getAdbDebugMode() {
            return adbDebug;
        }

        private boolean setEnabled(String username, boolean enabled) {
            User user = users.get(username);
            if (user == null) {
                return false;
            }
            user.enabled = enabled;
            return true;
        }

        private boolean setAdmin(String username, boolean admin) {
            User user = users.get(username);
            if (user == null) {
                return false;
            }
            user.admin = admin;
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
