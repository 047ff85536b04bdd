package net.quaritor.mobicontrol.enterprise.vpn;

import java.util.List;

/**
 * Stores, deletes and lists the device's VPN profiles.
 */
public interface VpnProfileManager {
    boolean setProfile(VpnProfileInfo info);

    boolean deleteProfile(String profileName);

    List<VpnProfileInfo> listProfiles();
}
