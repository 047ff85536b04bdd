/*
 * Stores VPN profiles as raw key-store entries whose names are a fixed prefix plus a per-profile
 * key, and encodes and decodes them through a VpnProfileHelper. Profiles are addressed by name,
 * but names live only inside the encoded data. Every lookup therefore scans all prefixed entries
 * and decodes each one. setProfile reuses the key of a profile with the same name, so a save
 * overwrites it; otherwise it derives a new key from the clock.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import android.os.Build;
import android.security.KeyStore;
import android.text.TextUtils;
import android.util.Slog;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class KeyStoreVpnProfileManager implements VpnProfileManager {

    /**
     * Keys from peekKeysRaw come back without this prefix, so it is added again for every read,
     * write and remove.
     */
    @NonNls
    private static final String VPN_PROFILE_PREFIX = "VPN_";
    private final KeyStoreHelper keyStore;
    private final VpnProfileHelper profileHelper;

    KeyStoreVpnProfileManager(@NotNull KeyStoreHelper keyStore, @NotNull VpnProfileHelper profileHelper) {
        this.keyStore = keyStore;
        this.profileHelper = profileHelper;
    }

    @Override
    public boolean setProfile(final VpnProfileInfo info) {
        if (info == null || TextUtils.isEmpty(info.profileName)) {
            return false;
        }

        final Optional<VpnProfileInfo> existing = findProfileByName(info.profileName);
        final String key = existing.isPresent() ? existing.get().getKey() : generateUniqueKey();

        boolean status = false;
        byte[] data;
        try {
            data = profileHelper.encode(info);
            // The entry is stored for this app's own uid and flagged encrypted from API level
            // JELLY_BEAN_MR2 on, with flags 0 below that; status stays false if encode throws.
            status = keyStore.insertKeyPairRaw(VPN_PROFILE_PREFIX + key, data, KeyStore.UID_SELF, Build.VERSION.SDK_INT >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel() ? KeyStore.FLAG_ENCRYPTED : 0);
            Slog.v("soti-mdm-service", String.format("VPN profile '%s' set, status=%s", info.profileName, status));
        } catch (UnsupportedEncodingException e) {
            Slog.e("soti-mdm-service", "Error creating VPN profile, err=" + e);
        }
        return status;
    }

    @Override
    public boolean deleteProfile(final String profileName) {
        final Optional<VpnProfileInfo> existing = findProfileByName(profileName);
        // Short-circuits: a name with no matching profile gives false without touching the store.
        boolean status = existing.isPresent() && keyStore.removeKeyRaw(VPN_PROFILE_PREFIX + existing.get().getKey());

        Slog.v("soti-mdm-service", String.format("VPN profile '%s' delete, status=%s", profileName, status));

        return status;
    }

    @Override
    public List<VpnProfileInfo> listProfiles() {
        final List<VpnProfileInfo> profiles = new ArrayList<>();

        final String[] keys = keyStore.peekKeysRaw(VPN_PROFILE_PREFIX);
        if (keys != null && keys.length > 0) {
            for (final String key : keys) {
                VpnProfileInfo info = null;
                try {
                    final byte[] entry = keyStore.getKeyValueRaw(VPN_PROFILE_PREFIX + key);
                    info = profileHelper.decode(key, entry);
                } catch (UnsupportedEncodingException e) {
                    Slog.e("soti-mdm-service", "Error retrieving VPN profile from store, err=" + e);
                }
                // Entries that fail to decode, decode to null or carry an empty name are skipped,
                // so the list can hold fewer profiles than the store has prefixed keys.
                if (info != null && !TextUtils.isEmpty(info.profileName)) {
                    profiles.add(info);
                }
            }
        }
        return profiles;
    }

    private String generateUniqueKey() {
        // Starts from the current time in milliseconds as hex and counts up past any key already
        // in use; for example 4096 gives 1000, and if VPN_1000 exists, 1001 is tried next.
        long maxKey = System.currentTimeMillis();
        while (keyStore.getKeyValueRaw(VPN_PROFILE_PREFIX + Long.toHexString(maxKey)) != null) {
            ++maxKey;
        }

        return Long.toHexString(maxKey);
    }

    private Optional<VpnProfileInfo> findProfileByName(final String profileName) {
        final String[] keys = keyStore.peekKeysRaw(VPN_PROFILE_PREFIX);
        if (keys != null && keys.length > 0) {
            for (final String key : keys) {
                VpnProfileInfo info = null;
                try {
                    final byte[] entry = keyStore.getKeyValueRaw(VPN_PROFILE_PREFIX + key);
                    info = profileHelper.decode(key, entry);
                } catch (UnsupportedEncodingException e) {
                    Slog.e("soti-mdm-service", "Error retrieving VPN profile from store, err=" + e);
                }
                // Returns the first exact, case-sensitive match. A null name, given or stored, never
                // matches, so the result is absent.
                if (info != null && info.profileName != null && info.profileName.equals(profileName)) {
                    return Optional.of(info);
                }
            }
        }
        return Optional.absent();
    }
}
