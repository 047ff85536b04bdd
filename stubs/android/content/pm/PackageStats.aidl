// The framework's declaration of PackageStats for aidl, which Debian's aidl does not ship.
package android.content.pm;

parcelable PackageStats;
