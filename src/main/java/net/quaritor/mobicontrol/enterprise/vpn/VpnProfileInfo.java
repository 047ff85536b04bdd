/*
 * Holds one VPN profile's settings as public mutable fields and carries them across processes as a
 * Parcelable. writeToParcel and the Parcel constructor use the same field order, so a change to
 * one needs the same change in the other. The key that names the stored entry is neither parceled
 * nor encoded, so only an object built with it carries it.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import android.os.Parcel;
import android.os.Parcelable;

public final class VpnProfileInfo implements Parcelable {

    /**
     * Type codes run 0 to 5 with no gaps; the codec rejects any type below TYPE_PPTP or above
     * TYPE_MAX.
     */
    public final static int TYPE_PPTP = 0;
    public final static int TYPE_L2TP_IPSEC_PSK = 1;
    public final static int TYPE_L2TP_IPSEC_RSA = 2;
    public final static int TYPE_IPSEC_XAUTH_PSK = 3;
    public final static int TYPE_IPSEC_XAUTH_RSA = 4;
    public final static int TYPE_IPSEC_HYBRID_RSA = 5;
    /**
     * TYPE_MAX equals the last type, so a new type needs this raised or stored entries of that
     * type will not decode.
     */
    public final static int TYPE_MAX = 5;

    public String profileName = "";
    public int vpnType = TYPE_PPTP;
    public String server = "";
    public String dnsServers = "";
    public String searchDomains = "";
    public String routes = "";
    public String username = "";
    public String password = "";
    /**
     * mppe defaults to true, while saveLogin starts false, so a new profile is encoded without
     * credentials unless saveLogin is set.
     */
    public boolean mppe = true;
    public String l2tpSecret = "";
    public String ipsecIdentifier = "";
    public String ipsecSecret = "";
    public String ipsecCaCert = "";
    public String ipsecServerCert = "";
    public String ipsecUserCert = "";
    public boolean saveLogin;

    // Not persistent fields
    private String key = "";

    public VpnProfileInfo() {

    }

    /**
     * The codec uses this on decode, so the manager can overwrite or remove the stored entry the
     * profile came from.
     */
    public VpnProfileInfo(String key) {
        this.key = key;
    }

    /**
     * A profile read from a parcel has an empty key.
     */
    public VpnProfileInfo(Parcel in) {
        profileName = in.readString();
        vpnType = in.readInt();
        server = in.readString();
        dnsServers = in.readString();
        searchDomains = in.readString();
        routes = in.readString();
        username = in.readString();
        password = in.readString();
        mppe = in.readByte() != 0;
        l2tpSecret = in.readString();
        ipsecIdentifier = in.readString();
        ipsecSecret = in.readString();
        ipsecCaCert = in.readString();
        ipsecServerCert = in.readString();
        ipsecUserCert = in.readString();
        saveLogin = in.readByte() != 0;
    }

    public static final Creator<VpnProfileInfo> CREATOR = new Creator<VpnProfileInfo>() {
        @Override
        public VpnProfileInfo createFromParcel(Parcel in) {
            return new VpnProfileInfo(in);
        }

        @Override
        public VpnProfileInfo[] newArray(int size) {
            return new VpnProfileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(profileName);
        out.writeInt(vpnType);
        out.writeString(server);
        out.writeString(dnsServers);
        out.writeString(searchDomains);
        out.writeString(routes);
        out.writeString(username);
        out.writeString(password);
        out.writeByte((byte) (mppe ? 1 : 0));
        out.writeString(l2tpSecret);
        out.writeString(ipsecIdentifier);
        out.writeString(ipsecSecret);
        out.writeString(ipsecCaCert);
        out.writeString(ipsecServerCert);
        out.writeString(ipsecUserCert);
        out.writeByte((byte) (saveLogin ? 1 : 0));
    }

    @Override
    public String toString() {
        // Prints every field as it stands, including the username, password and secrets.
        return "VpnProfileInfo{" +
                "profileName='" + profileName + '\'' +
                ", vpnType=" + vpnType + '\'' +
                ", server=" + server + '\'' +
                ", dnsServers=" + dnsServers + '\'' +
                ", searchDomains=" + searchDomains + '\'' +
                ", routes=" + routes + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", mppe='" + mppe + '\'' +
                ", l2tpSecret='" + l2tpSecret + '\'' +
                ", ipsecIdentifier='" + ipsecIdentifier + '\'' +
                ", ipsecSecret='" + ipsecSecret + '\'' +
                ", ipsecCaCert='" + ipsecCaCert + '\'' +
                ", ipsecServerCert='" + ipsecServerCert + '\'' +
                ", ipsecUserCert='" + ipsecUserCert + '\'' +
                ", saveLogin='" + saveLogin + '}';
    }

    /**
     * Empty unless the profile was built with a key, as decoded profiles are.
     */
    public String getKey() {
        return key;
    }
}
