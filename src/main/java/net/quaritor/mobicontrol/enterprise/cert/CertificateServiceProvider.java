/*
 * Builds a new CertificateManagerImpl on each get call. It picks the trusted-store helper by API
 * level and passes the injected KeyStoreHelper through unchanged.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.jetbrains.annotations.NotNull;

public class CertificateServiceProvider implements Provider<CertificateManager> {
    private final Context context;
    private final KeyStoreHelper keyStoreHelper;

    public CertificateServiceProvider(@NotNull Context context, @NotNull KeyStoreHelper keyStoreHelper) {
        this.context = context;
        this.keyStoreHelper = keyStoreHelper;
    }

    /**
     * From Nougat the KeyChain service answers an install with the alias, which TrustedCaStoreHelper logs.
     */
    @Override
    public CertificateManager get() {
        // Nougat and later get TrustedCaStoreHelper; every earlier level gets
        // TrustedStoreHelper40.
        TrustedStoreHelper trusted = Build.VERSION.SDK_INT >= AndroidVersionInfo.NOUGAT.getApiLevel()
                ? new TrustedCaStoreHelper(context) : new TrustedStoreHelper40(context);
        return new CertificateManagerImpl(context, trusted, keyStoreHelper);
    }
}
