// The framework's declaration of Bundle for aidl, which Debian's aidl does not ship.
package android.os;

parcelable Bundle;
