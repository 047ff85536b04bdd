package net.quaritor.mobicontrol.commons.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Slog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;

/**
 * Class to parse APK file using reflection api of AssetManager.
 */
public final class ApkFileParser {

    private ApkFileParser() {
        // do nothing
    }
    /**
     * Get package name from APK file. Return null when package name was not found.
     * @param context - context
     * @param apkFileName - complete APK file name path
     * @return package name
     */
    @Nullable
    public static String getPackageNameFromApk(@NotNull final Context context, @NotNull final String apkFileName) {
        // Any failure is logged here and turns into a null return. This includes a missing
        // reflective method or a result that is not an Integer.
        // A fresh asset manager, closed at the end, so that the app's own keeps no path to the APK.
        try (final AssetManager assets = new AssetManager()) {
            final String packageName = getPackageNameFromPath(apkFileName, assets);
            if (packageName != null) {
                return packageName;
            }
        } catch (final Exception e) {
            Slog.e("soti-mdm-service", "Failed to parse package from APK, err=" + e);
        }

        return null;
    }

    private static String getPackageNameFromPath(@NotNull final String pathToApk, final AssetManager assets) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // This is looked up by name on the runtime class. If the platform lacks this method,
        // NoSuchMethodException reaches the caller and null is returned.
        final Method addAssetPath = assets.getClass().getDeclaredMethod("addAssetPath", String.class);
        final int cookie = (Integer) addAssetPath.invoke(assets, pathToApk);

        String packageName = null;
        // A cookie of zero or less means the path was not added, so no manifest is opened.
        if (cookie > 0) {
            packageName = getPackageNameFromCookie(cookie, assets);
        }

        return packageName;
    }

    /**
     * Get package name from parser cookie related to Apk.
     * @param cookie - cookie
     * @param assets - asset manager
     * @return package name
     */
    @Nullable
    private static String getPackageNameFromCookie(final int cookie, final AssetManager assets) {
        String packageName = null;
        XmlResourceParser parser = null;
        try {
            parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");

            int type = 0;
            // Stops at the first manifest start tag. A document without one yields null.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "manifest".equals(parser.getName())) {
                    // A null namespace matches the attribute named "package" that has no
                    // namespace.
                    packageName = parser.getAttributeValue(null, "package");
                    break;
                }
            }
        } catch (final Exception ex) {
            Slog.e("soti-mdm-service", String.format("Cannot parse manifest for provided apk, err=%s", ex));
        } finally {
            // Closed on every path, including when parsing throws.
            if (parser != null) {
                parser.close();
            }
        }

        return packageName;
    }
}
