/*
 * Returns a new KeyStoreHelper chosen by the running API level, checked from newest to oldest.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * Picks the helper that matches the key store API of the platform.
 */
public class KeyStoreHelperProvider implements Provider<KeyStoreHelper> {
    @Override
    public KeyStoreHelper get() {
        // Marshmallow and later get DirectKeyStoreHelper, and MR2 up to Marshmallow get
        // UidKeyStoreHelper. Exactly MR1 and exactly Jelly Bean each get their own helper, and
        // anything older gets LegacyKeyStoreHelper.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new DirectKeyStoreHelper();
        } else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel()) {
            return new UidKeyStoreHelper();
        } else if (Build.VERSION.SDK_INT == AndroidVersionInfo.JELLY_BEAN_MR1.getApiLevel()) {
            return new CertConvertingKeyStoreHelper();
        } else if (Build.VERSION.SDK_INT == AndroidVersionInfo.JELLY_BEAN.getApiLevel()) {
            return new ImportKeyStoreHelper();
        }
        return new LegacyKeyStoreHelper();
    }
}
