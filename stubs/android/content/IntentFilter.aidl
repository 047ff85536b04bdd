// The framework's declaration of IntentFilter for aidl, which Debian's aidl does not ship.
package android.content;

parcelable IntentFilter;
