// Stand-in for the device vendor's SDK interface (no registry serves it): the multi-user manager, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.multiuser;

import android.content.ComponentName;
import android.content.IntentFilter;

interface IMultiUserManager {
    boolean addUser(String username);
    boolean deleteUser(String username);
    List<String> getUsers();
    boolean getUserEnabled(String username);
    boolean enableUser(String username);
    boolean disableUser(String username);
    boolean setUserPassword(String username, String password, int flags);
    boolean setEncryptedPassword(String username, String password);
    boolean enableAdminPermission(String username);
    boolean disableAdminPermission(String username);
    boolean enableMultiUser();
    boolean disableMultiUser();
    boolean enableDataSeparation();
    boolean disableDataSeparation();
    boolean addProtectedProcess(String processName);
    boolean removeProtectedProcess(String processName);
    boolean deleteUserData(String username);
    void clearLock();
    void saveLockPassword(String password);
    boolean isLockPasswordEnabled();
    String getActiveUser();
    boolean isMultiUserEnabled();
    boolean isDataSeparationEnabled();
    boolean setPassword(String currentPassword, String newPassword);
    boolean login(String username, String password);
    boolean remoteLogin(String username, String password, int remoteResult);
    boolean logout();
    boolean cachedLogin(String username, String password);
    boolean hasAdminPermission();
    boolean userHasAdminPermission(String username);
    boolean enableRemoteAuth();
    boolean disableRemoteAuth();
    boolean isRemoteAuthEnabled();
    boolean setServerCredentials(String mServerIP, int mPort, int mEncryptionType);
    String getServerCredentials();
    List<String> getProtectedProcesses(int flags);
    boolean setScreenUnlockAttempts(int failedAttemptsBeforeTimeout);
    int getScreenUnlockAttempts();
    void closeActiveUserApplications();
    void suspendDevice();
    void resumeDevice();
    void rebootDevice();
    void addPreferredAct(in IntentFilter filter, int match, in ComponentName[] set, in ComponentName activity);
    void replacePreferredAct(in IntentFilter filter, int match, in ComponentName[] set, in ComponentName activity);
    void clearPackagePreferredAct(String packageName);
    void gotoSleep(long time);
    boolean isDsModeEnabled();
    int getPasswordDaysLeft();
    int getPasswordWarnThreshold();
    void setPasswordWarnThreshold(int warnAge);
    int getPasswordExpirationThreshold();
    void setPasswordExpirationThreshold(int maxDays);
    boolean setCameraStatus(boolean status);
    boolean getCameraStatus();
    boolean setUsbMassStorageMode(boolean mode);
    boolean getUsbMassStorageMode();
    boolean setAdbDebugMode(boolean mode);
    boolean getAdbDebugMode();
}
