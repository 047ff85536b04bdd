package net.quaritor.mobicontrol.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for bound service which responsible for hide client implementation. Main task of it to bind service and
 * get it from binder.
 *
 */
public abstract class BaseExternalServiceWrapper<T> implements ServiceConnection {
    /**
     * Upper bound in milliseconds for the wait in bindService.
     */
    private static final long SERVICE_BINDING_TIMEOUT = 5000L;

    private final Context context;
    private final Object serviceLock = new Object();

    @Nullable
    private T externalService;

    /**
     * Constructor for external service holder hiding details to bind service etc.
     *
     * @param context application context.
     */
    protected BaseExternalServiceWrapper(@NotNull final Context context) {
        this.context = context;
    }

    /**
     * Get application context.
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder binder) {
        synchronized (serviceLock) {
            externalService = getFromBinder(binder);
            // inform possible waiters about received remote service
            serviceLock.notifyAll();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        releaseServiceInternal();
    }

    /**
     * Method is invoked when external service explicitly released. Could be invoked directly before release service. Nothing is done in base
     * implementation. But some custom implementations could require it. Children can override this method for own needs.
     */

    protected void onServiceRelease() {
        // Nothing to do.
    }


    /**
     * Unbind and release external service, if it's bound.
     */
    public void releaseService() {
        if (externalService != null) {
            onServiceRelease();
            // Runs only while an instance is held; onServiceRelease is called before unbinding so
            // subclasses can still use it.
            context.unbindService(this);
            releaseServiceInternal();
        }
    }

    /**
     * Get service by passed intent. Waiting until service is bound. Should be called in non-UI thread.
     *
     * @param serviceIntent the service ntent
     * @param flags         further customization of binding. See options in {@link Context#bindService(Intent, ServiceConnection, int)}
     *
     * @return {@link T}
     *
     * @throws RemoteException
     */
    public T getService(final Intent serviceIntent, final int flags)
            throws RemoteException {
        // Binds again on every call, even when already connected.
        if (!bindService(serviceIntent, flags)) {
            throw new RemoteException();
        }

        return externalService;
    }

    /**
     * Get service by passed intent. Waiting until service is bound. Should be called in non-UI thread.
     *
     * @param serviceIntent bind service intent
     *
     * @return T
     *
     * @throws RemoteException if service could not be bound
     */
    public T getService(final Intent serviceIntent) throws RemoteException {
        // Reuses a held instance without binding again; binds with no extra flags only when
        // nothing is held.
        if (externalService != null || bindService(serviceIntent, 0)) {
            return externalService;
        }

        throw new RemoteException();
    }

    private boolean bindService(final Intent serviceIntent, final int flags) {
        return bindService(serviceIntent, flags, true);
    }

    /**
     * Bind to service
     *
     * @param serviceIntent   Intent to use for service (cannot be NULL)
     * @param flags           further customization of binding. See options in {@link Context#bindService(Intent, ServiceConnection, int)}
     * @param mandatoryBinder if true, try to wait till service will be really bound
     * @return true if service was bound, false otherwise
     */
    public boolean bindService(final Intent serviceIntent, final int flags, final boolean mandatoryBinder) {
        boolean sureBound = false;
        // An intent with only an action is bound to the service that resolves it, as Android no longer binds implicit intents.
        final Intent intent = new Intent(serviceIntent);
        final ResolveInfo resolved = intent.getComponent() == null && intent.getPackage() == null
                ? context.getPackageManager().resolveService(intent, 0) : null;
        if (resolved != null) {
            intent.setClassName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        // BIND_AUTO_CREATE is always added, so the service is created even when flags is 0.
        final boolean isServiceBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE | flags);
        // Waits only when the caller needs the instance and none is held yet. onServiceConnected
        // is delivered on the main thread, so waiting there always runs the full timeout.
        if (isServiceBound && mandatoryBinder) {
            synchronized (serviceLock) {
                try {
                    // Wait until remote service was really bound. Have a timeout to release lock if service is not bound.
                    if (externalService == null) {
                        serviceLock.wait(SERVICE_BINDING_TIMEOUT);
                    }
                } catch (final InterruptedException e) {
                    // An interrupt ends the wait early, is logged and is set again for the caller;
                    // the result then depends on whether the instance arrived.
                    Log.w("sotienterprisemdm-sdk", String.format("[%s][bindService] Exception: %s", getClass(), e));
                    Thread.currentThread().interrupt();
                }
            }
        }
        // With mandatoryBinder, success means an instance actually arrived, not just that the
        // framework accepted the bind.
        if (mandatoryBinder) {
            sureBound = externalService != null;
        } else {
            sureBound = isServiceBound;
        }
        return sureBound;
    }


    private void releaseServiceInternal() {
        // Shared by disconnect and explicit release; it only clears the reference and never
        // unbinds.
        synchronized (serviceLock) {
            // Service is releasing, we cannot work with it anymore.
            externalService = null;
        }
    }

    /**
     * Get the corresponding interface instance from the provided Binder:
     * <ul>
     *     <li>IBinder in case of AIDL.</li>
     *     <li>Service in case of local call.</li>
     * </ul>
     *
     * @param binder Provided Binder
     * @return Interface instance corresponding to the provided Binder.
     */
    protected abstract T getFromBinder(final IBinder binder);
}
