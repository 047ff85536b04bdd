/*
 * Guice provider that builds a KeyStoreVpnProfileManager over the injected KeyStoreHelper, with a
 * fresh VpnProfileCodec for encoding. Each get() returns a new manager, while every manager shares
 * the one helper instance.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;

import org.jetbrains.annotations.NotNull;

public class VpnServiceProvider implements Provider<VpnProfileManager> {
    private final KeyStoreHelper keyStoreHelper;

    public VpnServiceProvider(@NotNull KeyStoreHelper keyStoreHelper) {
        this.keyStoreHelper = keyStoreHelper;
    }

    @Override
    public VpnProfileManager get() {
        final VpnProfileHelper profileHelper = new VpnProfileCodec();
        return new KeyStoreVpnProfileManager(keyStoreHelper, profileHelper);
    }
}
