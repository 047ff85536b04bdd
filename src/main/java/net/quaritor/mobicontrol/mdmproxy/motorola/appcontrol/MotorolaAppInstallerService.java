/*
 * Installs and deletes packages through the remote installer service and turns its asynchronous
 * callbacks into blocking calls. Each request builds a fresh observer and hands it to the remote
 * call. It then waits on that observer for up to 60 seconds and returns the code it holds.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.IAppInstallerService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around IAppInstallerService.
 */
public class MotorolaAppInstallerService extends BaseExternalServiceWrapper<IAppInstallerService> {

    public MotorolaAppInstallerService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IAppInstallerService getFromBinder(IBinder service) {
        // Wraps the service binder in the typed proxy generated for the AIDL interface.
        return IAppInstallerService.Stub.asInterface(service);
    }

    private IAppInstallerService getInstallerService() throws RemoteException {
        // The Intent's action is the interface's fully qualified class name, passed to the
        // inherited getService.
        return getService(new Intent(IAppInstallerService.class.getName()));
    }

    public int installPackage(Uri packageURI, int flags, String installerPackageName) throws RemoteException {
        Log.d("soti-proxy-motorola",
                String.format("[MotorolaAppInstallerService][installPackage] packageURI: %s, flags: %d, installerPackageName: %s",
                        packageURI, flags, installerPackageName));

        // A new observer is needed per call because its latch fires only once; a reused one would
        // return the previous result at once.
        MotorolaPackageInstallObserver packageInstallObserver = new MotorolaPackageInstallObserver();

        getInstallerService().installPackage(packageURI, packageInstallObserver, flags, installerPackageName);
        // Returns the remote return code, or NO_RESPONSE (-1000) if no callback arrived within 60
        // seconds.
        return packageInstallObserver.waitForResult();
    }

    public int deletePackage(String packageName, int flags) throws RemoteException {
        Log.d("soti-proxy-motorola",
                String.format("[MotorolaAppInstallerService][deletePackage] packageName: %s, flags: %d", packageName, flags));

        MotorolaPackageDeleteObserver packageDeleteObserver = new MotorolaPackageDeleteObserver();

        getInstallerService().deletePackage(packageName, packageDeleteObserver, flags);
        // Returns 1 or -1 if the boolean callback ran, the raw returnCode if the other one ran, or
        // -1000 on timeout.
        return packageDeleteObserver.waitForResult();
    }

}
