/*
 * Applies runtime permission changes for other packages by calling PackageManager methods through
 * reflection. Grant and revoke both go through setPermissionForPackage, which takes the caller's
 * user handle and hands off to applyPermissionMode. That method picks the method name from the
 * mode and invokes it with package, permission and user. Flag updates make a separate reflective
 * call with the permission first. Reflection failures are logged and rethrown as RemoteException,
 * and only checkPermission uses the public API.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

/**
 * PermissionServiceProvider builds this only at or above the Marshmallow API level; the annotation
 * marks the M-level calls here as expected.
 */
@TargetApi(Build.VERSION_CODES.M)
class PermissionService60 implements PermissionManager {

    private final Context context;

    PermissionService60(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public int checkPermission(final String packageName, final String permission) {
        // PackageManager.checkPermission takes the permission first and the package second, the
        // reverse of this interface's order, and returns PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    @Override
    public void grantPermission(final String packageName, final String permission) throws RemoteException {
        try {
            setPermissionForPackage(packageName, permission, PermissionMode.PERMISSION_MODE_GRANT);
        } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w("soti-mdm-service", String.format("[PermissionService60][grantPermission] Failed to grant permission %s to %s, err=%s", permission, packageName, e));
            // Only the message is passed on and the RemoteException carries no cause, so the
            // exception's toString survives only in the log line above.
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void revokePermission(final String packageName, final String permission) throws RemoteException {
        try {
            setPermissionForPackage(packageName, permission, PermissionMode.PERMISSION_MODE_DENY);
        } catch (final NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.w("soti-mdm-service", String.format("[PermissionService60][revokePermission] Failed to deny permission %s from %s, err=%s", permission, packageName, e));
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public void setPermissionFlags(final String packageName, final String permission, final int masks, final int values) throws RemoteException {
        final PackageManager packageManager = context.getPackageManager();
        // The user comes from the current binder transaction, so the flags change for the calling
        // client's user; outside a binder call this is the user of this process.
        final UserHandle userHandle = Binder.getCallingUserHandle();
        try {
            updatePermissionFlagsReflectively(packageName, permission, userHandle, packageManager, masks, values);
        } catch (final Exception e) {
            Log.w("soti-mdm-service", String.format("[PermissionService60][setPermissionFlags] Failed to setFlags permission %s on %s, err=%s", permission, packageName, e));
            throw new RemoteException(e.getMessage());
        }
    }

    private void setPermissionForPackage(final String packageName, final String permission, final PermissionMode permissionMode) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        final PackageManager packageManager = context.getPackageManager();
        final UserHandle userHandle = Binder.getCallingUserHandle();

        Log.i("soti-mdm-service", String.format("[PermissionService60][setPermissionForPackage] perm-mode=%s, perm=%s, pkg=%s", permissionMode.name(), permission, packageName));
        applyPermissionMode(packageName, permission, permissionMode, userHandle, packageManager);
    }

    private void updatePermissionFlagsReflectively(final String packageName, final String permission,
                                                   final UserHandle userHandle, final PackageManager packageManager,
                                                   final int masks, final int values)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getDeclaredMethod looks only at methods declared on the runtime class of the
        // PackageManager, not inherited ones, and throws NoSuchMethodException if that class lacks
        // this exact signature.
        final Method method = packageManager.getClass().getDeclaredMethod("updatePermissionFlags", String.class, String.class, int.class, int.class, UserHandle.class);

        // Arguments go permission, package, mask, values, user; applyPermissionMode passes the
        // package before the permission, so the two call sites differ on purpose.
        method.invoke(packageManager, permission, packageName, masks, values, userHandle);
    }

    private void applyPermissionMode(final String packageName, final String permission, final PermissionMode permissionMode,
                                     final UserHandle userHandle, final PackageManager packageManager)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        final String methodName = getRuntimePermissionMethodName(permissionMode);

        final Method method = packageManager.getClass().getDeclaredMethod(methodName, String.class, String.class, UserHandle.class);
        method.invoke(packageManager, packageName, permission, userHandle);
    }

    /**
     * Only PERMISSION_MODE_GRANT maps to grantRuntimePermission; every other mode, which today is
     * only PERMISSION_MODE_DENY, maps to revokeRuntimePermission.
     */
    private String getRuntimePermissionMethodName(final PermissionMode permissionMode) {
        return permissionMode == PermissionMode.PERMISSION_MODE_GRANT
                ? "grantRuntimePermission" : "revokeRuntimePermission";
    }

    private enum PermissionMode {
        PERMISSION_MODE_GRANT,
        PERMISSION_MODE_DENY
    }
}
