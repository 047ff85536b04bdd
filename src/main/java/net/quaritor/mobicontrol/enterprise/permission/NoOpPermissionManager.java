package net.quaritor.mobicontrol.enterprise.permission;

import android.os.RemoteException;

/**
 * checkPermission returns 0, the value of PackageManager.PERMISSION_GRANTED, so every permission
 * reads as granted.
 */
class NoOpPermissionManager implements PermissionManager {
    @Override
    public int checkPermission(final String packageName, final String permission) {
        return 0;
    }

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
