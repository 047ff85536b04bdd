/*
 * Bound service that reports the API version the detector finds. onBind returns one shared binder
 * whose single call gives the detected version's enum constant name. MotorolaVersionServiceProxy
 * parses that name with Version.valueOf, so a name with no matching constant makes that parse
 * throw.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import net.quaritor.mobicontrol.mdmproxy.common.IOemServiceInfo;
import net.quaritor.mobicontrol.mdmproxy.motorola.configuration.MotorolaVersionDetector;

public class MotorolaServiceInfoImpl extends Service {

    private IBinder iBinder = new ServiceInfoBinder();

    private class ServiceInfoBinder extends IOemServiceInfo.Stub {

        @Override
        public String getSupportedMdmVersion() throws RemoteException {
            return MotorolaVersionDetector.getSupportedMotorolaApiVersion().name();
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return iBinder;
    }
}
