/*
 * Applies the same pattern to installs. packageInstalled records the remote return code and
 * releases a one-count latch. waitForResult blocks up to 60 seconds for that latch and returns
 * NO_RESPONSE (-1000) if the callback never arrives.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.appcontrol;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MotorolaPackageInstallObserver extends IPackageInstallObserver.Stub {

    /**
     * Waiting for response didn't finish.
     */
    public static final int NO_RESPONSE = -1000;

    private final CountDownLatch completionLatch = new CountDownLatch(1);

    private int resultCode = NO_RESPONSE;

    @Override
    public void packageInstalled(String packageName, int returnCode) throws RemoteException {
        // Positive codes are logged as success and zero or negative ones as failure; for example 1
        // logs success, while -2 logs an error with that code.
        if (returnCode > 0) {
            Log.d("soti-proxy-motorola",
                    String.format("[MotorolaPackageInstallObserver][packageInstalled] Application [%s] installed successfully", packageName));
        } else {
            Log.e("soti-proxy-motorola",
                    String.format("[MotorolaPackageInstallObserver][packageInstalled] Application [%s] installation failed. Error code [%d]",
                            packageName, returnCode));
        }
        // Stored as given whatever its sign; the latch is released only after the code is written,
        // so a waiter woken by it reads this value.
        resultCode = returnCode;
        completionLatch.countDown();
    }

    public int waitForResult() throws RemoteException {
        try {
            boolean timeOut = !completionLatch.await(60, TimeUnit.SECONDS);
            if (timeOut) {
                Log.e("soti-proxy-motorola", "[MotorolaPackageInstallObserver][waitForResult] timeout reached (there was no callback)");
            }
            return resultCode;
        } catch (InterruptedException e) {
            Log.e("soti-proxy-motorola", String.format("[MotorolaPackageInstallObserver][waitForResult] InterruptedException: %s",
                    e.getMessage())
            );
            // An interrupted wait surfaces as a RemoteException that carries none of the
            // InterruptedException's message.
            throw new RemoteException();
        }
    }

}
