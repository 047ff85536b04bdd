/*
 * Client for the remote email service that runs a validate call against server settings and copies
 * the service's reply into a caller's Bundle. The binder becomes an IEmailService in onConnected,
 * and validate queues a task that uses it, then waits for completion before reading the value the
 * task stored in mReturn.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import com.android.emailcommon.Device;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.ServiceProxy;

import java.io.IOException;

class EmailServiceProxy extends ServiceProxy {
    static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";
    static final String VALIDATE_BUNDLE_PROTOCOL_VERSION = "validate_protocol_version";

    private IEmailService iEmailService;
    private Object mReturn;

    EmailServiceProxy(final Context _context, final Intent intent) {
        super(_context, intent);

        try {
            // The returned id is not kept; an IOException is only logged and construction
            // continues.
            Device.getDeviceId(_context);
        } catch (IOException e) {
            Slog.w("soti-mdm-service", "Get device id, err=" + e);
        }

        TempDirectory.setTempDirectory(_context);
    }

    void validate(final Bundle bundle, HostAuthCompat hostAuth) throws RemoteException {
        setTask(new ProxyTask() {
            public void run() throws RemoteException {
                mReturn = iEmailService.validate(hostAuth);
            }
        }, "validate");

        waitForCompletion();

        // A null reply is reported as result code 0, the value of UNSPECIFIED_EXCEPTION in
        // EmailErrorCode.
        if (mReturn == null) {
            bundle.putInt(VALIDATE_BUNDLE_RESULT_CODE, 0);
        } else {
            Bundle value = (Bundle)mReturn;
            // The reply may hold Policy objects, so its class loader is set before putAll copies
            // and unparcels the entries.
            value.setClassLoader(Policy.class.getClassLoader());
            bundle.putAll(value);
            Slog.v("soti-mdm-service", "validate returns " + bundle.getInt(VALIDATE_BUNDLE_RESULT_CODE));
        }
    }

    /**
     * Create the service interface using the supplied binder.
     */
    @Override
    public void onConnected(IBinder iBinder) {
        iEmailService = IEmailService.Stub.asInterface(iBinder);
    }
}
