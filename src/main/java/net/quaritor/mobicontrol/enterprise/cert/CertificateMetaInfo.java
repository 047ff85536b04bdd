/*
 * Immutable record of an installed certificate's alias, serial number, subject, issuer and
 * validity bounds, sent between processes as a Parcelable.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client learns of an installed certificate.
 */
public final class CertificateMetaInfo implements Parcelable {
    public final String alias;
    public final String serialNumber;
    public final String subjectDN;
    public final String issuerDN;
    public final long notBefore;
    public final long notAfter;

    public CertificateMetaInfo(String alias, String serialNumber, String subjectDN, String issuerDN, long notBefore, long notAfter) {
        this.alias = alias;
        this.serialNumber = serialNumber;
        this.subjectDN = subjectDN;
        this.issuerDN = issuerDN;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as four strings and then two longs; createFromParcel must read them
        // back in exactly this order, or values land in the wrong fields.
        dest.writeString(alias);
        dest.writeString(serialNumber);
        dest.writeString(subjectDN);
        dest.writeString(issuerDN);
        dest.writeLong(notBefore);
        dest.writeLong(notAfter);
    }

    /**
     * CREATOR is the static field the Parcel machinery looks up to rebuild instances on the
     * receiving side.
     */
    public static final Parcelable.Creator<CertificateMetaInfo> CREATOR = new Parcelable.Creator<CertificateMetaInfo>() {
        @Override
        public CertificateMetaInfo createFromParcel(Parcel in) {
            return new CertificateMetaInfo(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public CertificateMetaInfo[] newArray(int size) {
            return new CertificateMetaInfo[size];
        }
    };
}
