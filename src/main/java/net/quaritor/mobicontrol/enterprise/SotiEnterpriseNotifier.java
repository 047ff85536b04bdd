/*
 * Keeps a process-wide list of IEnterpriseCallback binders and fans admin-status, activity-start
 * and crash events out to them. Registration and delivery are synchronized on the single instance.
 * Each async method starts a new thread that then takes that lock, so one event reaches every
 * callback before the next delivery begins, though events may be delivered in a different order
 * from the one they were posted in. Callbacks whose binder is dead are skipped but stay in the
 * list until removed or reset.
 */
package net.quaritor.mobicontrol.enterprise;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;

public final class SotiEnterpriseNotifier {

    private static final String TAG = "soti-mdm-service";

    /**
     * Guarded by the instance monitor: every access happens inside a synchronized method or in
     * indexOf, which is only called from them.
     */
    private final List<IEnterpriseCallback> enterpriseCallbacks;  // Active list of IPC callback objects from installed enterprise client
    private static SotiEnterpriseNotifier theSotiEnterpriseNotifier = null;// Singleton class instance

    private SotiEnterpriseNotifier() {
        enterpriseCallbacks = new ArrayList<IEnterpriseCallback>();
    }

    /**
     * Lazily creates the instance on the first call; the class-level lock keeps two threads from
     * each building one.
     */
    public static synchronized SotiEnterpriseNotifier getInstance() {
        if (theSotiEnterpriseNotifier == null) {
            theSotiEnterpriseNotifier = new SotiEnterpriseNotifier();
        }
        return theSotiEnterpriseNotifier;
    }

    synchronized void addEnterpriseCallback(IEnterpriseCallback callback) {
        // Registering the same callback twice, as judged by its binder, leaves only one entry, so
        // it is notified once. Each call from another process brings a new proxy to that binder.
        if (indexOf(callback) < 0) enterpriseCallbacks.add(callback);
    }

    synchronized void removeEnterpriseCallback(IEnterpriseCallback callback) {
        int index = indexOf(callback);
        // Removing a callback that was never added, or was already removed, does nothing.
        if (index >= 0) enterpriseCallbacks.remove(index);
    }

    private int indexOf(IEnterpriseCallback callback) {
        for (int i = 0; i < enterpriseCallbacks.size(); i++) {
            // Matches by the underlying binder rather than by the proxy object.
            if (enterpriseCallbacks.get(i).asBinder() == callback.asBinder()) return i;
        }
        return -1;
    }

    synchronized void resetEnterpriseCallbacks() {
        // Drops every registration, dead or alive.
        enterpriseCallbacks.clear();
    }

    void notifyAdminChangedAsync(final String packageName, final int status) {
        // A fresh thread per event keeps the caller from blocking on remote calls or on the lock
        // held by another delivery.
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAdminChanged(packageName, status);
            }
        }).start();
    }

    public void notifyAppActiveAsync(final Intent notifyingIntent, final String targetPackage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAppActive(notifyingIntent, targetPackage);
            }
        }).start();
    }

    public void notifyAppCrashedAsync(final String processName, final int pid, final String shortMsg, final String longMsg, final long timeMillis, final String stackTrace) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyAppCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
            }
        }).start();
    }

    /**
     * The lock is held across the remote calls, so registrations wait until this delivery has
     * reached every live callback.
     */
    private synchronized void notifyAdminChanged(String packageName, int status) {
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            // Dead binders are skipped rather than removed, so they stay listed until
            // removeEnterpriseCallback or resetEnterpriseCallbacks drops them.
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onAdminStatusChanged(packageName, status);
                } catch (RemoteException err) {
                    // A failure in one client is logged and the loop moves on, so the remaining
                    // callbacks still get the event.
                    Slog.e(TAG, String.format("[SotiEnterpriseNotifier][notifyAdminChanged] Error handling client callback, err=%s", err));
                }
            }
        }
    }

    private synchronized void notifyAppCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onApplicationCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
                } catch (RemoteException err) {
                    Slog.e(TAG, String.format("[SotiEnterpriseNotifier][notifyAppCrashed] Error handling client callback, err=%s", err));
                }
            }
        }
    }

    private synchronized void notifyAppActive(Intent intent, String targetPackage) {
        for (IEnterpriseCallback enterpriseCallback : enterpriseCallbacks) {
            if (enterpriseCallback.asBinder().isBinderAlive()) {
                try {
                    enterpriseCallback.onActivityStarting(intent, targetPackage);
                } catch (RemoteException err) {
                    Slog.e(TAG, String.format("[SotiEnterpriseNotifier][notifyAppActive] Error handling client callback, err=%s", err));
                }
            }
        }
    }
}
