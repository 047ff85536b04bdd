/*
 * Exchange-style account settings layered on the base account fields, adding domain, user, server
 * and SSL options. Its Parcel constructor and writeToParcel both handle the base fields first
 * through super and then this class's seven fields in one fixed order, and CREATOR rebuilds
 * instances from that stream.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

public class EasEmailAccountInfo extends BaseEmailAccountInfo {
    /**
     * Rebuilds an instance through the Parcel constructor, so it depends on that constructor
     * reading in writeToParcel's order.
     */
    public static final Parcelable.Creator<EasEmailAccountInfo> CREATOR = new Parcelable.Creator<EasEmailAccountInfo>() {
        @Override
        public EasEmailAccountInfo createFromParcel(final Parcel in) {
            return new EasEmailAccountInfo(in);
        }

        @Override
        public EasEmailAccountInfo[] newArray(final int size) {
            return new EasEmailAccountInfo[size];
        }
    };

    public String domain;
    public String userName;
    public String serverAddress;
    public boolean useSecureSSL;
    public boolean acceptAllSslCerts;
    public String clientCertAlias;
    public int maxCalenderLookback;

    public EasEmailAccountInfo() {
    }

    public EasEmailAccountInfo(final Parcel in) {
        super(in);

        domain = in.readString();
        userName = in.readString();
        serverAddress = in.readString();
        useSecureSSL = in.readByte() == 1;
        acceptAllSslCerts = in.readByte() == 1;
        clientCertAlias = in.readString();
        maxCalenderLookback = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // super must run first because the Parcel constructor reads the base fields before these;
        // the seven fields then follow as three strings, two flag bytes, a string and an int.
        super.writeToParcel(parcel, flags);
        parcel.writeString(domain);
        parcel.writeString(userName);
        parcel.writeString(serverAddress);
        parcel.writeByte((byte) (useSecureSSL ? 1 : 0));
        parcel.writeByte((byte) (acceptAllSslCerts ? 1 : 0));
        parcel.writeString(clientCertAlias);
        parcel.writeInt(maxCalenderLookback);
    }

    @Override
    public String toString() {
        // Opens the brace that the base toString closes; the base output begins with ", " so it
        // joins this class's fields directly.
        return "EasEmailAccountInfo{"
                + "domain='" + domain + '\''
                + ", userName='" + userName + '\''
                + ", serverAddress='" + serverAddress + '\''
                + ", useSecureSSL=" + useSecureSSL
                + ", acceptAllSslCerts=" + acceptAllSslCerts
                + ", clientCertAlias='" + clientCertAlias + '\''
                + ", maxCalenderLookback=" + maxCalenderLookback
                + super.toString();
    }
}
