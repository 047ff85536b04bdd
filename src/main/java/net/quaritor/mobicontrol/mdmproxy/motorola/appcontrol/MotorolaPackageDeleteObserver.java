/*
 * Bridges a one-shot delete callback to a blocking wait. Whichever packageDeleted variant the
 * remote side calls stores a result code and releases a single-count latch. waitForResult blocks
 * on that latch for at most 60 seconds and then reads the stored code.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.appcontrol;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for waiting application delete result.
 */
public class MotorolaPackageDeleteObserver extends IPackageDeleteObserver.Stub {
    /**
     * Deletion did not succeed.
     */
    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;
    /**
     * Deletion succeeded.
     */
    public static final int DELETE_SUCCEEDED = 1;
    /**
     * Waiting for response didn't finish.
     */
    public static final int NO_RESPONSE = -1000;

    /**
     * Count of one: the first callback opens it, and later callbacks still overwrite resultCode
     * but no longer change the latch.
     */
    private final CountDownLatch completionLatch = new CountDownLatch(1);

    /**
     * Stays NO_RESPONSE unless a callback runs, so a wait that times out returns -1000.
     */
    private int resultCode = NO_RESPONSE;

    /**
     * Maps the boolean form onto this class's constants: true gives DELETE_SUCCEEDED (1) and false
     * gives DELETE_FAILED_INTERNAL_ERROR (-1).
     */
    public void packageDeleted(boolean succeeded) throws RemoteException {
        if (succeeded) {
            Log.d("soti-proxy-motorola", "[MotorolaPackageDeleteObserver][packageDeleted] Application deleted successfully");
            resultCode = DELETE_SUCCEEDED;
        } else {
            Log.e("soti-proxy-motorola", "[MotorolaPackageDeleteObserver][packageDeleted] Application deletion failed.");
            resultCode = DELETE_FAILED_INTERNAL_ERROR;
        }
        completionLatch.countDown();
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) throws RemoteException {
        // Any positive code counts as success, but only for logging; for example 1 logs success,
        // while 0 or -3 log an error.
        if (returnCode > 0) {
            Log.d("soti-proxy-motorola",
                    String.format("[MotorolaPackageDeleteObserver][packageDeleted] Application [%s] deleted successfully", packageName));
        } else {
            Log.e("soti-proxy-motorola", String.format(
                    "[MotorolaPackageDeleteObserver][packageDeleted] Application [%s] deletion failed. Error code [%d]",
                    packageName, returnCode));
        }
        // The code is stored unchanged either way, so callers see the remote value rather than
        // this class's constants.
        resultCode = returnCode;
        completionLatch.countDown();
    }

    public int waitForResult() throws RemoteException {
        try {
            // await returns false after 60 seconds without a callback, and resultCode then still
            // holds NO_RESPONSE.
            boolean timeOut = !completionLatch.await(60, TimeUnit.SECONDS);
            if (timeOut) {
                Log.e("soti-proxy-motorola",
                        "[MotorolaPackageDeleteObserver][waitForResult] timeout reached (there was no callback)");
            }
            return resultCode;
        } catch (InterruptedException e) {
            Log.e("soti-proxy-motorola", String.format("[MotorolaPackageDeleteObserver][waitForResult] InterruptedException: %s",
                    e.getMessage()));
            // Interruption is reported as a RemoteException, so callers handle it on the same path
            // as a failed remote call.
            throw new RemoteException();
        }
    }
}
