/*
 * Picks the newest supported API level by using reflection to probe one known interface class for
 * public no-argument methods, newest first. The first probe that finds its method decides the
 * result. If none does, NOT_SUPPORTED is returned. Every probe targets the same class, so a
 * missing class makes all five fail.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.configuration;

import android.util.Log;

import net.quaritor.mobicontrol.mdmproxy.motorola.MotorolaVersionServiceProxy;

/**
 * Detects Motorola API version.
 */
public class MotorolaVersionDetector {

    /**
     * Detects supported Motorola API version (or if Motorola API is not supported).
     */
    public static MotorolaVersionServiceProxy.Version getSupportedMotorolaApiVersion() {
        // Order matters because checks run from newest to oldest; for example, a device lacking
        // getAdbDebugMode but having closeActiveUserApplications reports MOTOROLA_MX134, even
        // though the older methods are also present.
        MotorolaVersionServiceProxy.Version version = MotorolaVersionServiceProxy.Version.NOT_SUPPORTED;
        if (isMx321Present()) {
            version = MotorolaVersionServiceProxy.Version.MOTOROLA_MX321;
        } else if (isMx134Present()) {
            version = MotorolaVersionServiceProxy.Version.MOTOROLA_MX134;
        } else if (isMx12Present()) {
            version = MotorolaVersionServiceProxy.Version.MOTOROLA_MX12;
        } else if (isMx11Present()) {
            version = MotorolaVersionServiceProxy.Version.MOTOROLA_MX11;
        } else if (isMx10Present()) {
            version = MotorolaVersionServiceProxy.Version.MOTOROLA_MX10;
        }
        return version;
    }

    private static boolean isMx10Present() {
        // Each probe passes no parameter types, so only a public method of that name taking no
        // arguments counts.
        return isMethodPresent("com.zalvidor.emdk.multiuser.IMultiUserManager", "getActiveUser");
    }

    private static boolean isMx11Present() {
        return isMethodPresent("com.zalvidor.emdk.multiuser.IMultiUserManager", "getServerCredentials");
    }

    private static boolean isMx12Present() {
        return isMethodPresent("com.zalvidor.emdk.multiuser.IMultiUserManager", "enableDataSeparation");
    }

    private static boolean isMx134Present() {
        return isMethodPresent("com.zalvidor.emdk.multiuser.IMultiUserManager", "closeActiveUserApplications");
    }

    private static boolean isMx321Present() {
        return isMethodPresent("com.zalvidor.emdk.multiuser.IMultiUserManager", "getAdbDebugMode");
    }

    // Finds method on the same class loader as the calling class...
    @SuppressWarnings("rawtypes")
	private static boolean isMethodPresent(String className, String methodName, Class... params) {
        boolean result = true;
        String tag = "soti-proxy-motorola";

        Log.d(tag, String.format("[MotorolaVersionDetector][isMethodPresent] - %s.%s", className, methodName));
        try {
            // getMethod also finds inherited public methods, and Class.forName loads and
            // initializes the class; SecurityException and linkage errors are not caught and
            // propagate to the caller.
            Class.forName(className).getMethod(methodName, params);
            Log.d(tag, String.format("[MotorolaVersionDetector][isMethodPresent] - %s.%s - detected!", className, methodName));
        } catch (ClassNotFoundException e) {
            Log.d(tag, String.format("[MotorolaVersionDetector][isMethodPresent] - %s.%s - failed! - no class found", className, methodName));
            // Either failure just yields false, so the caller moves on to the next older check.
            result = false;
        } catch (NoSuchMethodException e) {
            Log.d(tag, String.format("[MotorolaVersionDetector][isMethodPresent] - %s.%s - failed! - no method found", className, methodName));
            result = false;
        }

        return result;
    }
}
