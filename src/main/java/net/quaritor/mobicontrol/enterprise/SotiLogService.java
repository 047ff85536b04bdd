/*
 * Bound service whose binder dumps or clears the device log by running logcat as a child process.
 * dumpLog first cancels any running async dump. It then either starts a background task or dumps
 * synchronously, raising RemoteException when logcat exits non-zero. Both paths share
 * collectAdbLogSync, which builds the command, writes a device-info header to the system log and
 * waits for logcat's exit code. The latest async task is kept in a field so the next dump can
 * cancel it.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Slog;

import java.io.IOException;
import java.util.Calendar;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;

/**
 * SOTI specific log service
 */
public class SotiLogService extends Service {
	/**
	 * Holds only the most recent async dump; each async dumpLog call replaces it.
	 */
	private CollectLogTask collectLogTask;

	private final IBinder loggerStub = new LoggerBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return loggerStub;
	}

	/**
	 * Enterprise Logger Stub
	 */
	private class LoggerBinder extends IEnterpriseLogger.Stub {

		private void enforcePermission(final String permission) {
			SotiApiPackageUtil.checkCallerPermission(SotiLogService.this, permission);
		}

		@Override
		public void dumpLog(String outputPath, String filterSpecs, boolean useAsync) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");

			// Only RuntimeExceptions are caught here. The RemoteException thrown for a failed
			// synchronous dump is checked, so it reaches the caller.
			try {
				// cancel background running log task.
				cancelRunningLogTask();

				// The async path returns at once, and the task's Boolean result is never reported
				// back to the caller.
				if (useAsync) {
					collectLogTask = new CollectLogTask(outputPath, filterSpecs);
					collectLogTask.execute();
				} else if (!collectAdbLogSync(outputPath, filterSpecs)) {
					throw new RemoteException("[dumpLog] logcat failed");
				}
			} catch (RuntimeException err) {
				Slog.w("soti-mdm-service", "Exception while log dumping, err=" + err);
			}
		}

		@Override
		public void clearLog() throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			try {
				final Runtime runtime = Runtime.getRuntime();
				// exec returns without waiting for logcat, so only a failure to launch it (an
				// IOException) becomes a RemoteException.
				runtime.exec("logcat -c");
			} catch (IOException err) {
				Slog.w("soti-mdm-service", "[clearLog] Exception: " + err);
				throw new RemoteException(err.getMessage());
			}
		}
	}

	/**
	 * For example, outPath "/sdcard/log.txt" with filterSpecs "*:E" builds "logcat -d -f
	 * /sdcard/log.txt *:E". Runtime.exec(String) splits that on whitespace, so a path containing
	 * spaces becomes several arguments.
	 */
	private static boolean collectAdbLogSync(String outPath, String filterSpecs) {

		boolean collectLogResult = false;

		try {

			final StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("logcat -d -f ").append(outPath);

			// A null or empty filterSpecs adds nothing after the path.
			if (!TextUtils.isEmpty(filterSpecs)) {
				commandBuilder.append(' ').append(filterSpecs);
			}

			Slog.i("soti-mdm-service", "[collectAdbLogSync] >> " + commandBuilder.toString());
			Slog.i("soti-mdm-service", String.format("+++++++++++++ %s ++++++++++++++++++", Calendar.getInstance().getTime().toString()));

			// The header is logged before logcat starts, so it is already in the log buffer when
			// the dump is taken.
			Slog.i(
					"soti-mdm-service",
					"Device Info: \n"
							+ String.format("%s|%s|%s\n", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE)
							+ String.format("%s|%s|%s\n", Build.BRAND, Build.DEVICE, Build.SERIAL)
							+ String.format("%s\n", Build.FINGERPRINT)
			);

			Slog.i("soti-mdm-service", "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
			final Runtime runtime = Runtime.getRuntime();
			final Process logcatProcess = runtime.exec(commandBuilder.toString());
			// Blocks until logcat exits; on the async path this wait happens on the task's
			// background thread.
			final int exitCode = logcatProcess.waitFor();

			// Only exit code 0 counts as success. Any exception, including an interrupted wait,
			// leaves the result false.
			collectLogResult = exitCode == 0;
			Slog.i("soti-mdm-service", ">>> [collectAdbLogSync] result: " + exitCode);

		} catch (Exception err) {
			Slog.e("soti-mdm-service", "[collectAdbLogSync] failed, err=", err);
		}

		return collectLogResult;
	}

	/**
	 * Only a RUNNING task is cancelled; cancel(true) interrupts its thread, which can end waitFor
	 * early. A task that is still pending is left alone.
	 */
	private void cancelRunningLogTask() {
		if (collectLogTask != null && collectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
			collectLogTask.cancel(true);
			collectLogTask = null;
		}
	}

	/**
	 * Static nested class, so it holds no reference to the service. The execute() varargs are
	 * ignored, and the path and filter come from the fields.
	 */
	private static final class CollectLogTask extends AsyncTask<String, Void, Boolean> {

		private final String logFilePath;

		private final String filterSpecs;

		private CollectLogTask(String logFilePath, String filterSpecs) {
			this.logFilePath = logFilePath;
			this.filterSpecs = filterSpecs;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return collectLog(params);
		}

		protected Boolean collectLog(String... params) {
			return collectAdbLogSync(logFilePath, filterSpecs);
		}
	}

}
