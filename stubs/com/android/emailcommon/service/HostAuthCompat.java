/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): a host auth as
 * it is handed to the email services. Signatures only; the Exchange accounts issue completes it.
 */
package com.android.emailcommon.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.emailcommon.provider.HostAuth;

public class HostAuthCompat implements Parcelable {
    public HostAuthCompat(HostAuth hostAuth) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }
}
