package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Intent;
import android.os.RemoteException;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Provides callbacks to intercept certain operations for Android KitKat and below versions.
 */
class ActivityController40 extends IActivityController.Stub {

    /**
     * Every callback passes straight through to this helper. The factory builds this class only
     * when the SDK level is KitKat or lower.
     */
    private AppControlCallbacks activityControllerHelper;

    /**
     * The factory also calls this constructor directly, so it must stay reachable from this
     * package.
     */
    @Inject
    ActivityController40(@NotNull AppControlCallbacks activityControllerHelper) {
        this.activityControllerHelper = activityControllerHelper;
    }

    /**
     * Delegates to the controller helper.
     *
     * @param intent
     *      The intent it wants to start
     * @param packName
     *      Package name
     * @return true/false
     * @throws RemoteException
     *      the remote exception
     */
    @Override
    public boolean activityStarting(Intent intent, String packName) throws RemoteException {
        // Called when an activity is being started.
        return activityControllerHelper.shouldAllowStart(intent, packName);
    }

    /**
     * Delegates to the controller helper.
     *
     * @param packageName
     *      Package name
     * @return true/false
     * @throws RemoteException
     *      the remote exception
     */
    @Override
    public boolean activityResuming(String packageName) throws RemoteException {
        // The helper's answer goes back to the system unchanged.
        return activityControllerHelper.onAppResuming(packageName);
    }

    /**
     * Delegates to the controller helper.
     *
     * @param processName
     *      Proccess name
     * @param processId
     *      Process id
     * @param shortMsg
     *      Short Message
     * @param longMsg
     *      Long Message
     * @param timeMillis
     *      Time in Millis
     * @param stackTrace
     *      Stack trace
     * @return boolean
     * @throws RemoteException
     *      the remote exception
     */
    @Override
    public boolean appCrashed(String processName, int processId, String shortMsg, String longMsg, long timeMillis, String stackTrace)
            throws RemoteException {
        // The helper's answer goes back to the system unchanged; no local handling is added.
        return activityControllerHelper.onAppCrashed(processName, processId, shortMsg, longMsg, timeMillis, stackTrace);
    }

    /**
     * Delegates to the controller helper.
     *
     * @param processName
     *      Process name
     * @param processId
     *      Process id
     * @param annotation
     *      message
     * @return result code
     * @throws RemoteException
     *      the remote exception
     */
    @Override
    public int appEarlyNotResponding(String processName, int processId, String annotation) throws RemoteException {
        // The result code goes back unchanged, so its meaning is set entirely by the helper.
        return activityControllerHelper.onEarlyNotResponding(processName, processId, annotation);
    }

    /**
     * Delegates to the controller helper.
     *
     * @param processName
     *      Process name
     * @param processId
     *      Process id
     * @param processStats
     *      Process Stats
     * @return result code
     * @throws RemoteException
     *      the remote exception
     */
    @Override
    public int appNotResponding(String processName, int processId, String processStats) throws RemoteException {
        return activityControllerHelper.onAppNotResponding(processName, processId, processStats);
    }

    @Override
    public int systemNotResponding(String message) throws RemoteException {
        return activityControllerHelper.onSystemNotResponding(message);
    }
}
