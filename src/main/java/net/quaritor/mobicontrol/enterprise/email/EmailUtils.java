/*
 * Static helpers shared by the email account code. They cover address validation, reporting
 * results as broadcasts, classifying error codes and account types, making an email app a device
 * admin, stopping email background processes and turning an Account into ContentValues.
 * createResultBundle builds the payload that sendBundleBroadcast sends under an extra named after
 * the action. Device admin is requested through a hidden DevicePolicyManager method when acting as
 * device owner, with the system's add-admin screen as the fallback.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.Slog;

import com.android.emailcommon.provider.Account;
import com.google.common.base.Optional;

import java.lang.reflect.Method;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.jetbrains.annotations.NotNull;

final class EmailUtils {
    /**
     * Log tag used for every Slog call in this class.
     */
    private static final String TAG = "soti-mdm-service";

    static boolean isValidEmailAddress(@NotNull final CharSequence emailAddress) {
        // Empty or null input returns false before the pattern is consulted.
        return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    static void sendBundleBroadcast(@NotNull final Context context, @NotNull final Bundle resultBundle, @NotNull final String action) {
        // With an empty action nothing is sent, so the result is silently dropped.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        final Intent intentBroadcast = new Intent(action);
        // The extra key is the action plus ".bundle"; for action "X" it is "X.bundle", and
        // receivers must read that same key.
        intentBroadcast.putExtra(action + ".bundle", resultBundle);

        context.sendBroadcast(intentBroadcast);
    }

    /**
     * The keys always carry the EMAIL_CREATE_ACTION prefix, including when the bundle is sent with
     * the delete action.
     */
    static Bundle createResultBundle(@NotNull final String accountAddress, @NotNull final String accountType, final int errorCode) {
        final Bundle bundle = new Bundle();
        bundle.putString("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION.email", accountAddress);
        bundle.putString("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION.type", accountType);
        bundle.putInt("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION.result", errorCode);
        return bundle;
    }

    static boolean isFailureCode(final int errorCode) {
        // Both NO_ERROR and SECURITY_POLICIES_REQUIRED count as success; every other code is a
        // failure.
        return errorCode != EmailErrorCode.NO_ERROR.getNativeError() && errorCode != EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError();
    }

    /**
     * Returns the first receiver in the package protected by BIND_DEVICE_ADMIN. The result is
     * absent when the package is not installed or declares no such receiver.
     */
    static Optional<ComponentName> findDeviceAdminReceiver(@NotNull final Context context, @NotNull final String emailPackage) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pi = pm.getPackageInfo(emailPackage, PackageManager.GET_RECEIVERS);
            if (pi.receivers != null) {
                for (ActivityInfo receiverInfo : pi.receivers) {
                    // The isEmpty check handles receivers with no permission before equals is
                    // called.
                    if (!TextUtils.isEmpty(receiverInfo.permission) && receiverInfo.permission.equals("android.permission.BIND_DEVICE_ADMIN")) {
                        return Optional.of(new ComponentName(emailPackage, receiverInfo.name));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException err) {
            Slog.w(TAG, String.format("No admin receiver component defined for pkg {%s}! Exception {%s}", emailPackage, err));
        }

        return Optional.absent();
    }

    static void requestDeviceAdmin(@NotNull final Context context, @NotNull final ComponentName component, final boolean asDeviceOwner) {
        if (asDeviceOwner) {
            final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Any failure in this block falls back to the user prompt below. That includes a null
            // service, a missing method or an exception thrown by the invoked call.
            try {
                // hidden DevicePolicyManager API, reached through reflection
                final Method method = dpm.getClass().getDeclaredMethod("setActiveAdmin", new Class[]{ComponentName.class, boolean.class});
                // The hidden setActiveAdmin is invoked with true as its boolean argument.
                method.invoke(dpm, component, true);
                Slog.i(TAG, "Making email app for device admin through DPM");
            } catch (Exception err) {
                Slog.w(TAG, "Failed making email app for device admin through DPM, err=" + err);
                startDeviceAdminRequest(context, component);
            }
        } else {
            startDeviceAdminRequest(context, component);
        }
    }

    /**
     * Asks the system to show the add-device-admin screen for the component; a failure to start it
     * is only logged.
     */
    private static void startDeviceAdminRequest(@NotNull final Context context, @NotNull final ComponentName component) {
        final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, component);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        try {
            context.startActivity(intent);
            Slog.i(TAG, "Requesting email app for device admin");
        } catch (Exception err) {
            Slog.e(TAG, "Failed requesting email app for device admin, err=" + err);
        }
    }

    static boolean isExchangeAccount(@NotNull final BaseEmailAccountInfo accountInfo) {
        // Matches either on the EAS info subclass or on the Exchange account type string alone.
        return accountInfo instanceof EasEmailAccountInfo || "com.android.exchange".equals(accountInfo.accountType);
    }

    static void killEmailBackgroundProcesses(@NotNull final Context context, @NotNull final String accountType) {
        // Only the two stock email account types qualify, and the type string is passed as the
        // package name to kill.
        final boolean kill = "com.android.exchange".equals(accountType) || "com.android.email".equals(accountType);
        if (kill) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.killBackgroundProcesses(accountType);
            }
        }
    }

    /**
     * Copies only the user-facing, sync and flag columns of the account, leaving out the address
     * and server settings.
     */
    static ContentValues buildAccountValues(@NotNull final Account account) {
        final ContentValues accountValues = new ContentValues();

        accountValues.put("displayName", account.getDisplayName());
        accountValues.put("senderName", account.getSenderName());
        accountValues.put("signature", account.getSignature());
        accountValues.put("syncInterval", account.getSyncInterval());
        accountValues.put("syncLookback", account.getSyncLookback());
        accountValues.put("flags", account.getFlags());
        accountValues.put("syncKey", account.mSyncKey);
        accountValues.put("securitySyncKey", account.mSecuritySyncKey);
        // isDefault is written only on releases below KitKat.
        if (Build.VERSION.SDK_INT < AndroidVersionInfo.KITKAT.getApiLevel()) {
            accountValues.put("isDefault", account.mIsDefault);
        }

        return accountValues;
    }
}
