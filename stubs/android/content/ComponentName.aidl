// The framework's declaration of ComponentName for aidl, which Debian's aidl does not ship.
package android.content;

parcelable ComponentName;
