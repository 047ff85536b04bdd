/*
 * Blocks a caller until a package-install binder callback reports its result, or until ten minutes
 * pass. packageInstalled logs the outcome, stores the code and releases a one-shot latch;
 * waitForResult awaits that latch and returns the stored code.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Package install callback that records the install result.
 */
public class SotiPackageInstallObserver extends IPackageInstallObserver.Stub {
	/**
	 * Returned by waitForResult when no callback arrives before the timeout or the wait is
	 * interrupted.
	 */
	private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
	/**
	 * Wait limit in seconds: 600, which is ten minutes and ten times the delete observer's limit.
	 */
	private static final int LATCH_TIMEOUT = 600;
	
	private int returnCode;
	private final CountDownLatch latch;
	private final Logger logger;

	/**
	 * Constructor
	 *
	 * @param logger logger for the install result
	 */
	public SotiPackageInstallObserver(Logger logger) {
		this.logger = logger;
		this.latch = new CountDownLatch(1);
		this.returnCode = INSTALL_FAILED_INTERNAL_ERROR;
	}

	@Override
	public void packageInstalled(String packageName, int returnCode) throws RemoteException {
		// Codes above zero count as success for logging only; the code is stored unchanged either
		// way.
		if (returnCode > 0) {
			logger.log(Level.FINE, String.format("[SotiPackageInstallObserver][packageInstalled] Application [%s] installed successfully", packageName));	
		}else{
			logger.log(Level.FINE, String.format(Locale.getDefault(), "[SotiPackageInstallObserver][packageInstalled] Application [%s] installation failed. Error code [%d]", packageName, returnCode));
		}
		this.returnCode = returnCode;
		latch.countDown();
	}

	/**
	 * Waits for installation to finish.
	 *
	 * @return Install return code
	 * @throws RemoteException
	 */
	public int waitForResult() throws RemoteException {
		try {
			// A timeout or InterruptedException ends the wait without an exception. The interrupt
			// is only logged, and the method then returns whatever code is stored.
			boolean timedOut = !latch.await(LATCH_TIMEOUT, TimeUnit.SECONDS);
			if (timedOut) {
				logger.log(Level.FINE, "[SotiPackageInstallObserver][waitForResult] timeout reached (there was no callback)");
			}
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "[SotiPackageInstallObserver][waitForResult] interrupted: ", e);
		}
		return returnCode;
	}
}
