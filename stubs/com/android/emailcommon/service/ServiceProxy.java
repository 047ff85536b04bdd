/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): runs one task on
 * a bound remote service. Signatures only; the Exchange accounts issue completes it.
 */
package com.android.emailcommon.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServiceProxy {
    protected interface ProxyTask {
        void run() throws RemoteException;
    }

    public ServiceProxy(Context context, Intent intent) {
    }

    protected boolean setTask(ProxyTask task, String name) {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    protected void waitForCompletion() {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public abstract void onConnected(IBinder binder);
}
