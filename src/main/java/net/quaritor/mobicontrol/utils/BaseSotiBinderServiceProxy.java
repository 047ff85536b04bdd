package net.quaritor.mobicontrol.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.commons.SotiSignatureUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Base proxy which binds to a remote service identified by its package, class path and class name.
 *
 * @param <T> AIDL interface class of the remote service.
 */
public abstract class BaseSotiBinderServiceProxy<T> extends BaseExternalServiceWrapper<T> {
    /**
     * Prefixes for serviceClassPath; the class bound is this path + "." + serviceClassName.
     */
    public static final String RC_CLASS_PATH_BASE = "net.quaritor.mobicontrol.remotecontrol";
    public static final String MDM_CLASS_PATH_BASE = "net.quaritor.mobicontrol.enterprise";
    public static final String AP_CLASS_PATH_BASE = "net.quaritor.mobicontrol.androidplus";

    private final Context callerContext;
    private final String serviceClassName;
    private final String serviceClassPath;

    protected BaseSotiBinderServiceProxy(@NotNull final Context context, @NotNull final String serviceClassName,
                                         @NotNull final String serviceClassPath) {
        super(context);
        this.callerContext = context;
        this.serviceClassName = serviceClassName;
        this.serviceClassPath = serviceClassPath;
    }

    /**
     * Get package name for specific service provider.
     *
     * @return service package name
     */
    protected abstract Optional<String> getServicePackageName();

    /**
     * Get Service by binding the underlying remote service.<br>
     *
     * @return the bound remote service interface.
     * @throws RemoteException if the service package is not installed or the service failed to bind.
     */
    @SuppressLint("NewApi")
    protected IInterface getRemoteService(@NotNull final BaseExternalServiceWrapper<?> service) throws RemoteException {
        final Optional<String> servicePackageName = getServicePackageName();
        // Without a package no bind is attempted at all.
        if (!servicePackageName.isPresent()) {
            throw new RemoteException("Remote service package not installed!");
        }

        final Intent intent = new Intent();
        // Component is the resolved package plus the qualified class name. For example, path
        // "net.quaritor.mobicontrol.enterprise" and name "Svc" give class
        // "net.quaritor.mobicontrol.enterprise.Svc".
        intent.setClassName(servicePackageName.get(), serviceClassPath + "." + serviceClassName);
        // Data URI carries the caller's package name and uid separated by ";", e.g. "caller:
        // com.example.app;10123".
        intent.setData(Uri.parse("caller: " + callerContext.getPackageName() + ";" + callerContext.getApplicationInfo().uid));

        // Binds through the passed wrapper, not this one; the result is cast, so that wrapper's
        // instance must be an IInterface.
        return (IInterface) service.getService(intent, Context.BIND_AUTO_CREATE);
    }

    /**
     * Gets Caller Context
     *
     * @return The Caller Context
     */
    public Context getCallerContext() {
        return callerContext;
    }

    /**
     * Check whether remote service is signed with platform signature.
     *
     * @return true in case of service is signed with platform certificate, false otherwise.
     */
    public boolean isServiceApkPlatformSigned() {
        final Optional<String> servicePackageName = getServicePackageName();
        // An absent package yields false without any signature check.
        return servicePackageName.isPresent() && SotiSignatureUtils.isPlatformSigned(getContext(), servicePackageName.get());
    }
}
