/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): the email
 * services' binder interface. Signatures only; the Exchange accounts issue completes it.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmailService extends IInterface {
    Bundle validate(HostAuthCompat hostAuth) throws RemoteException;

    abstract class Stub extends Binder implements IEmailService {
        public static IEmailService asInterface(IBinder binder) {
            throw new UnsupportedOperationException("completed by the Exchange accounts issue");
        }
    }
}
