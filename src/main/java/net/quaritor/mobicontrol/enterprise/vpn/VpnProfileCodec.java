/*
 * Converts a VpnProfileInfo to and from a UTF-8 string of NUL-separated fields: name, type, then
 * thirteen more, fifteen in all. decode accepts fourteen or fifteen fields and fills an empty
 * server certificate for the shorter form. It returns null for a null key, any other field count
 * or a type outside the known range.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.jetbrains.annotations.Nullable;

class VpnProfileCodec implements VpnProfileHelper {

    @Override
    @Nullable
    public VpnProfileInfo decode(final String key, final byte[] data) throws UnsupportedEncodingException {

        VpnProfileInfo info = null;
        if (key != null) {
            // The -1 limit keeps trailing empty strings, so a profile whose last fields are empty
            // still splits into fifteen parts instead of fewer.
            final String[] fields = new String(data, "UTF-8").split("\0", -1);
            if (fields.length < 14 || fields.length > 15) {
                return null;
            }

            info = new VpnProfileInfo(key);
            info.profileName = fields[0];
            // A non-numeric type field throws NumberFormatException out of decode.
            info.vpnType = Integer.valueOf(fields[1]);
            if (info.vpnType < VpnProfileInfo.TYPE_PPTP || info.vpnType > VpnProfileInfo.TYPE_MAX) {
                // Skip entry with unknown profile type
                return null;
            }
            readProfileFields(fields, info);
        }
        return info;
    }

    @Override
    public byte[] encode(final VpnProfileInfo profile) throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder(profile.profileName);
        appendProfileFields(profile, builder);
        return builder.toString().getBytes("UTF-8");
    }

    private void appendProfileFields(final VpnProfileInfo profile, final StringBuilder builder) {
        builder.append('\0').append(profile.vpnType);
        builder.append('\0').append(profile.server);
        // Credentials are written only when saveLogin is set; otherwise both fields are stored
        // empty.
        builder.append('\0').append(profile.saveLogin ? profile.username : "");
        builder.append('\0').append(profile.saveLogin ? profile.password : "");
        builder.append('\0').append(profile.dnsServers);
        builder.append('\0').append(profile.searchDomains);
        builder.append('\0').append(profile.routes);
        builder.append('\0').append(profile.mppe);
        builder.append('\0').append(profile.l2tpSecret);
        builder.append('\0').append(profile.ipsecIdentifier);
        builder.append('\0').append(profile.ipsecSecret);
        builder.append('\0').append(profile.ipsecUserCert);
        builder.append('\0').append(profile.ipsecCaCert);
        builder.append('\0').append(profile.ipsecServerCert);
    }

    private void readProfileFields(final String[] fields, final VpnProfileInfo info) {
        info.server = fields[2];
        info.username = fields[3];
        info.password = fields[4];
        info.dnsServers = fields[5];
        info.searchDomains = fields[6];
        info.routes = fields[7];
        // encode writes mppe as true or false, and Boolean.valueOf reads anything other than true,
        // ignoring case, as false.
        info.mppe = Boolean.valueOf(fields[8]);
        info.l2tpSecret = fields[9];
        info.ipsecIdentifier = fields[10];
        info.ipsecSecret = fields[11];
        info.ipsecUserCert = fields[12];
        info.ipsecCaCert = fields[13];
        info.ipsecServerCert = fields.length > 14 ? fields[14] : "";
        // saveLogin is rebuilt from the credentials, not stored: a profile saved with saveLogin
        // true but an empty username and password reads back false.
        info.saveLogin = !TextUtils.isEmpty(info.username) || !TextUtils.isEmpty(info.password);
    }
}
