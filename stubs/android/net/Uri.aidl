// The framework's declaration of Uri for aidl, which Debian's aidl does not ship.
package android.net;

parcelable Uri;
