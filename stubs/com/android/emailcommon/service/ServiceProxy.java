/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): binds a remote
 * service, runs one task on it off the main thread once it is connected, then unbinds.
 */
package com.android.emailcommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public abstract class ServiceProxy {
    private static final long TIMEOUT_MILLIS = 45 * 1000;

    private final Context mContext;
    private final Intent mIntent;
    private final Object mLock = new Object();
    private ProxyTask mTask;
    private boolean mDone;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            onConnected(binder);
            new Thread(() -> {
                try {
                    mTask.run();
                } catch (RemoteException e) {
                    // the task ends without a result
                } finally {
                    mContext.unbindService(mConnection);
                    synchronized (mLock) {
                        mDone = true;
                        mLock.notifyAll();
                    }
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    protected interface ProxyTask {
        void run() throws RemoteException;
    }

    public ServiceProxy(Context context, Intent intent) {
        mContext = context;
        mIntent = intent;
    }

    protected boolean setTask(ProxyTask task, String name) {
        mTask = task;
        return mContext.bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Waits until the task has run, at most the timeout.
     */
    protected void waitForCompletion() {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        synchronized (mLock) {
            while (!mDone && System.currentTimeMillis() < end) {
                try {
                    mLock.wait(end - System.currentTimeMillis());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public abstract void onConnected(IBinder binder);
}
