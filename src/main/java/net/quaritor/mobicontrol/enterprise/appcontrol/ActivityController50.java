/*
 * Receives the system's activity-controller binder callbacks (activity starting and resuming, app
 * crash, early and full not-responding, system not-responding) and hands each one to the shared
 * AppControlCallbacks helper, returning the helper's result unchanged as the callback's answer.
 * The factory builds this class when the SDK level is above KitKat's, and gives the same helper
 * instance to the manager.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Slog;

import org.jetbrains.annotations.NotNull;

class ActivityController50 extends IActivityController.Stub {
    private AppControlCallbacks controllerHelper;

    ActivityController50(@NotNull AppControlCallbacks controllerHelper) {
        // Logs each construction; the factory normally builds one instance per process.
        Slog.d("soti-mdm-service", "[ActivityController50]");
        this.controllerHelper = controllerHelper;
    }

    @Override
    public boolean activityStarting(Intent intent, String packName) throws RemoteException {
        // Whatever the helper decides for this intent and package becomes the answer to the
        // system's start callback.
        return controllerHelper.shouldAllowStart(intent, packName);
    }

    @Override
    public boolean activityResuming(String packageName) throws RemoteException {
        return controllerHelper.onAppResuming(packageName);
    }

    @Override
    public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace)
            throws RemoteException {
        return controllerHelper.onAppCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
    }

    @Override
    public int appEarlyNotResponding(String processName, int pid, String annotation) throws RemoteException {
        return controllerHelper.onEarlyNotResponding(processName, pid, annotation);
    }

    @Override
    public int appNotResponding(String processName, int pid, String processStats) throws RemoteException {
        return controllerHelper.onAppNotResponding(processName, pid, processStats);
    }

    @Override
    public int systemNotResponding(String message) throws RemoteException {
        return controllerHelper.onSystemNotResponding(message);
    }
}
