package net.quaritor.mobicontrol.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.util.Log;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * API Utilities related to verify the caller and callee is legitimately authorized.
 * This utility globally stores the most recently known caller PID that invoked
 * the most recent public API. This is to provide a filter on the client side of the caller PIDs
 * who they want to receive notifications.
 */
@SuppressWarnings("unchecked")
public final class SotiApiPackageUtil {
	private static int lastCallerPid = -1;

	private SotiApiPackageUtil() {}
	
	/**
	 * Get the service package name supported by the platform based on the identifier.
	 *
	 * @param context App context
	 * @param identifier Base name without suffixes for Service package name
	 * @return Service package name if found, otherwise returns absent.
	 */
	public static Optional<String> getInstalledServicePackageName(@NotNull Context context, @NotNull String identifier) {
		Optional<String> packageName = Optional.absent();
		PackageManager packageManager = context.getPackageManager();
		
		try {
			Optional<String> serviceTypeIntent = SotiApiServiceType.getIntentAction(identifier);
			if (serviceTypeIntent.isPresent()){
				Intent implicitIntent = new Intent(serviceTypeIntent.get());
				ResolveInfo resolveInfo = packageManager.resolveService(implicitIntent, 0);
				if (resolveInfo != null) {
					packageName = Optional.of(resolveInfo.serviceInfo.packageName);
				}
			}
		} catch (Exception e) {
			Log.d(AdbLogTag.TAG, "[SotiApiPackageUtil][getInstalledServicePackageName] Err="+e);
		}
		return packageName;
	}

	/**
	 * Check caller permission
	 *
	 * @param context Application context
	 * @param permission Permission to check when the caller has no partner signature
	 */
	public static void checkCallerPermission(Context context, String permission) {
		final int pid = Binder.getCallingPid();
		final int uid = Binder.getCallingUid();
		
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		if (packages == null || packages.length == 0 || !SotiSignatureUtils.isTrustedCaller(context, permission, packages[0], uid, pid)) {
			String errorMessage = "Permission Denial: getCurrentUser() from pid=" + pid + ", uid=" + uid;
			throw new SecurityException(errorMessage);
		}
		
		lastCallerPid = pid;
	}

	/**
	 * Check if this platform's version is debuggable.
	 *
	 * @param context App context
	 * @return True if it is, otherwise false.
	 */
	public static boolean isDebugVersion(Context context) {
		boolean isDebug = false;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(AdbLogTag.TAG, "[isDebugVersion] Err="+e);
		}
		
		return isDebug;
	}

	/**
	 * Indicate the last know process id (PID).
	 *
	 * @return The most recently known caller PID
	 */
	public static int getLastCallerId() {
		return lastCallerPid;
	}
}
