/*
 * Stores two Settings UI permissions as booleans in a private preferences file. Each getInstance
 * call wraps a new object around the same file, and a key that was never set reads as true.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.NotNull;

/**
 * Restrictions on Settings UI operations, kept in shared preferences. Both are allowed until set otherwise.
 */
public final class SettingsUIRestrictionPrefs {
    private static final String PREFS_NAME = "SettingsUIRestrictionPrefs";
    private static final String KEY_ALLOW_CREDENTIALS_STORE_RESET = "allowCredentialsStoreReset";
    private static final String KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL = "allowExternalCertificateInstall";

    private final SharedPreferences prefs;

    private SettingsUIRestrictionPrefs(@NotNull SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Instances share no fields; they share state only through the named preferences file, so a
     * value set through one is seen by the others.
     */
    public static SettingsUIRestrictionPrefs getInstance(@NotNull Context context) {
        return new SettingsUIRestrictionPrefs(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    public boolean isAllowedCredentialsStoreReset() {
        return prefs.getBoolean(KEY_ALLOW_CREDENTIALS_STORE_RESET, true);
    }

    public void setAllowCredentialsStoreReset(boolean allow) {
        // commit writes synchronously, so the value is stored when the setter returns; its boolean
        // outcome is dropped.
        prefs.edit().putBoolean(KEY_ALLOW_CREDENTIALS_STORE_RESET, allow).commit();
    }

    public boolean isAllowedExternalCertificateInstall() {
        return prefs.getBoolean(KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL, true);
    }

    public void setAllowExternalCertificateInstall(boolean allow) {
        prefs.edit().putBoolean(KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL, allow).commit();
    }
}
