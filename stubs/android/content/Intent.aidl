// The framework's declaration of Intent for aidl, which Debian's aidl does not ship.
package android.content;

parcelable Intent;
