/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): a host auth as
 * it is handed to the email services.
 */
package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.HostAuth;

public class HostAuthCompat implements Parcelable {
    private final String mProtocol;
    private final String mAddress;
    private final int mPort;
    private final int mFlags;
    private final String mLogin;
    private final String mPassword;
    private final String mDomain;
    private final String mClientCertAlias;

    public HostAuthCompat(HostAuth hostAuth) {
        mProtocol = hostAuth.mProtocol;
        mAddress = hostAuth.mAddress;
        mPort = hostAuth.mPort;
        mFlags = hostAuth.mFlags;
        mLogin = hostAuth.mLogin;
        mPassword = hostAuth.mPassword;
        mDomain = hostAuth.mDomain;
        mClientCertAlias = hostAuth.mClientCertAlias;
    }

    private HostAuthCompat(Parcel in) {
        mProtocol = in.readString();
        mAddress = in.readString();
        mPort = in.readInt();
        mFlags = in.readInt();
        mLogin = in.readString();
        mPassword = in.readString();
        mDomain = in.readString();
        mClientCertAlias = in.readString();
    }

    /**
     * The host auth as the service works with it.
     */
    public HostAuth toHostAuth() {
        HostAuth hostAuth = new HostAuth();
        hostAuth.mProtocol = mProtocol;
        hostAuth.mAddress = mAddress;
        hostAuth.mPort = mPort;
        hostAuth.mFlags = mFlags;
        hostAuth.mLogin = mLogin;
        hostAuth.mPassword = mPassword;
        hostAuth.mDomain = mDomain;
        hostAuth.mClientCertAlias = mClientCertAlias;
        return hostAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mProtocol);
        parcel.writeString(mAddress);
        parcel.writeInt(mPort);
        parcel.writeInt(mFlags);
        parcel.writeString(mLogin);
        parcel.writeString(mPassword);
        parcel.writeString(mDomain);
        parcel.writeString(mClientCertAlias);
    }

    public static final Creator<HostAuthCompat> CREATOR = new Creator<HostAuthCompat>() {
        @Override
        public HostAuthCompat createFromParcel(Parcel in) {
            return new HostAuthCompat(in);
        }

        @Override
        public HostAuthCompat[] newArray(int size) {
            return new HostAuthCompat[size];
        }
    };
}
