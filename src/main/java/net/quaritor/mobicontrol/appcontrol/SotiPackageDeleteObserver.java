/*
 * Receives a package-delete result through a binder callback and lets a calling thread block until
 * it arrives. Either packageDeleted overload logs the outcome, stores a return code and counts
 * down a one-shot latch. waitForResult waits on that latch for up to 60 seconds, then returns
 * whatever code is stored. The observer is single use: once the latch reaches zero, later waits
 * return at once with the last code written.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SotiPackageDeleteObserver extends IPackageDeleteObserver.Stub {
	private static final int DELETE_FAILED_INTERNAL_ERROR = -1;
	private static final int DELETE_SUCCEEDED = 1;
	private static final int LATCH_TIMEOUT = 60;
	
	private int returnCode;
	private final CountDownLatch latch;
	private final Logger logger;

	/**
	 * Constructor
	 *
	 * @param logger logger for the delete result
	 */
	public SotiPackageDeleteObserver(Logger logger) {
		this.logger = logger;
		this.latch = new CountDownLatch(1);
		// Preset to the failure code so that a timeout or interruption with no callback still
		// reports failure (-1).
		this.returnCode = DELETE_FAILED_INTERNAL_ERROR;
	}

	public void packageDeleted(boolean succeeded) throws RemoteException {
		logger.log(Level.FINE, "[SotiPackageDeleteObserver][packageDeleted] Application " +
				(succeeded ? "deleted successfully" : "deletion failed."));
		// The boolean overload maps onto the same codes as the other overload: true becomes 1 and
		// false becomes -1, so callers of waitForResult see one scheme.
		returnCode = succeeded? DELETE_SUCCEEDED : DELETE_FAILED_INTERNAL_ERROR;
		latch.countDown();
	}
	
	@Override
	public void packageDeleted(String packageName, int returnCode) throws RemoteException {
		// Any positive code is logged as success; zero and negative codes are logged as failures
		// together with the code.
		if (returnCode > 0) {
			logger.log(Level.FINE, String.format("[SotiPackageDeleteObserver][packageDeleted] Application [%s] deleted successfully", packageName));	
		}else{
			logger.log(Level.FINE, String.format(Locale.getDefault(), "[SotiPackageDeleteObserver][packageDeleted] Application [%s] deletion failed. Error code [%d]", packageName, returnCode));
		}
		this.returnCode = returnCode;
		latch.countDown();
	}

	/**
	 * Waits for deleting package to finish.
	 *
	 * @return Delete return code.
	 * @throws RemoteException
	 */
	public int waitForResult() throws RemoteException {
		try {
			// await returns false when 60 seconds pass with the count still at 1. Neither a
			// timeout nor an interrupt is rethrown, so the caller gets the preset failure code
			// unless a callback already ran.
			boolean timedOut = !latch.await(LATCH_TIMEOUT, TimeUnit.SECONDS);
			if (timedOut) {
				logger.log(Level.FINE, "[SotiPackageDeleteObserver][waitForResult] timeout reached (there was no callback)");
			}
		} catch (InterruptedException e) {
			logger.log(Level.FINE, "[SotiPackageDeleteObserver][waitForResult] interrupted: ", e);
		}
		return returnCode;
	}
}
