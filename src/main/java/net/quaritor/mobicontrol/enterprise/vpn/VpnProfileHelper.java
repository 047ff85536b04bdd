package net.quaritor.mobicontrol.enterprise.vpn;

import java.io.UnsupportedEncodingException;

/**
 * Converts a VPN profile to and from its key store record.
 */
interface VpnProfileHelper {
    VpnProfileInfo decode(String key, byte[] data) throws UnsupportedEncodingException;

    byte[] encode(VpnProfileInfo profile) throws UnsupportedEncodingException;
}
