/*
 * Declares how another package's runtime permissions are checked, granted, revoked and flagged,
 * each by package name and permission; only checkPermission returns a value.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.os.RemoteException;

/**
 * Runtime permission management of other packages.
 */
public interface PermissionManager {
    int checkPermission(String packageName, String permission);

    void grantPermission(String packageName, String permission) throws RemoteException;

    void revokePermission(String packageName, String permission) throws RemoteException;

    void setPermissionFlags(String packageName, String permission, int masks, int values) throws RemoteException;
}
