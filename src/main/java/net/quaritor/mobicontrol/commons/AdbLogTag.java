/*
 * Hands out java.util.logging loggers for a fixed set of tags, setting each logger's level once
 * per process from whether the calling app is debuggable. The static block installs the Android
 * logging handler and marks four known tags as not yet set up. getLogger maps an unknown tag to
 * the default tag and flips that tag's flag after its first level setup.
 */
package net.quaritor.mobicontrol.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Static class to hold the global log TAG variables
 */
public final class AdbLogTag {
    public static final String TAG = "soti-mdm-service";
    public static final String TAG_AP = "soti-androidplus-mdm-service";
    public static final String TAG_MOTOROLAMX = "soti-proxy-motorola";
    public static final String TAG_OEM = "soti-oem-service";
    public static final String TAG_RC = "soti-rc-service";

    private static Map<String, Boolean> tagInitStatus = new ConcurrentHashMap<String, Boolean>(4);

    static {
        AndroidLoggingHandler.reset(new AndroidLoggingHandler());
        tagInitStatus.put(TAG, false);
        tagInitStatus.put(TAG_RC, false);
        tagInitStatus.put(TAG_AP, false);
        tagInitStatus.put(TAG_OEM, false);
    }

    private AdbLogTag() {

    }

    public static synchronized Logger getLogger(@NotNull Context context, @NotNull String tag) {
        String useTag = TAG;
        // Only the four tags put in the map are honoured; any other tag, including TAG_MOTOROLAMX,
        // falls back to TAG.
        if (tagInitStatus.containsKey(tag)) {
            useTag = tag;
        }

        Logger logInstance = Logger.getLogger(useTag);
        // The level is set only on the first request per tag: FINEST for a debuggable app, INFO
        // otherwise. Later calls with a different context keep that first level.
        if (!tagInitStatus.get(useTag)) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                logInstance.setLevel(Level.FINEST);
            } else {
                logInstance.setLevel(Level.INFO);
            }

            tagInitStatus.put(useTag, true);
        }

        return logInstance;
    }
}
