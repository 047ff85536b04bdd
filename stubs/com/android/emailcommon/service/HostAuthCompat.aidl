// Stand-in for the device email app's emailcommon library: HostAuthCompat for aidl.
package com.android.emailcommon.service;

parcelable HostAuthCompat;
