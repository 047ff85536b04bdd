/*
 * Sets the device's default home screen package through a remote service.
 * getHomeScreenDefaultProxy builds an Intent whose action is the interface's class name and passes
 * it to the inherited getService, while getFromBinder gives the base wrapper the step that turns a
 * raw binder into the typed interface.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.settings;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.IHomeScreenDefaultService;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

public class MotorolaHomeScreenDefaultService extends BaseExternalServiceWrapper<IHomeScreenDefaultService> {

    public MotorolaHomeScreenDefaultService(@NotNull Context context) {
        super(context);
    }

    @Override
    protected IHomeScreenDefaultService getFromBinder(IBinder binder) {
        return IHomeScreenDefaultService.Stub.asInterface(binder);
    }

    private IHomeScreenDefaultService getHomeScreenDefaultProxy() throws RemoteException {
        return getService(new Intent(IHomeScreenDefaultService.class.getName()));
    }

    /**
     * Sets the default HomeScreen
     *
     * @param pkgName
     * The package name to set as Homescreen
     */
    public int setDefaultHomeScreen(String pkgName) throws RemoteException {
        // The proxy is fetched again on each call, and the service's int result is returned
        // unchanged. A RemoteException from the lookup or from the call itself goes to the caller.
        return getHomeScreenDefaultProxy().setDefaultHomeScreen(pkgName);
    }
}
