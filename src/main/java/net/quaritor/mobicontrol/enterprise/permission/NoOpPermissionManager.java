/*
 * Implements PermissionManager without touching any permission state: grant, revoke and flag
 * updates all return at once.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.content.pm.PackageManager;
import android.os.RemoteException;

/**
 * checkPermission returns PackageManager.PERMISSION_GRANTED, so every permission reads as granted.
 */
class NoOpPermissionManager implements PermissionManager {
    @Override
    public int checkPermission(final String packageName, final String permission) {
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No method here throws, although setPermissionFlags declares RemoteException, so callers on
     * this path see every change succeed with no effect.
     */
    @Override
    public void grantPermission(final String packageName, final String permission) {

    }

    @Override
    public void revokePermission(final String packageName, final String permission) {

    }

    @Override
    public void setPermissionFlags(final String packageName, final String permission, final int masks, final int values) throws RemoteException {

    }
}
