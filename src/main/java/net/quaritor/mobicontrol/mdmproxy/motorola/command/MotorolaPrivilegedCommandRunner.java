/*
 * Forwards process-control calls to the remote privileged command runner. execute sends a command
 * string and returns an int. The other methods take a processID, plus buffers or timeouts, and
 * pass them on unchanged. Each call fetches the service again through the inherited getService.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola.command;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper around IPrivilegedCommandRunner.
 */
public class MotorolaPrivilegedCommandRunner extends BaseExternalServiceWrapper<IPrivilegedCommandRunner> {

    public MotorolaPrivilegedCommandRunner(@NotNull Context context) {
        // The context is handed to the base class; no other state is set here.
        super(context);
    }

    @Override
	protected IPrivilegedCommandRunner getFromBinder(IBinder service) {
        // Turns the service binder into the typed IPrivilegedCommandRunner proxy.
        return IPrivilegedCommandRunner.Stub.asInterface(service);
    }

    private IPrivilegedCommandRunner getPrivilegedCommandRunner() throws RemoteException {
        // The Intent's action is the interface's fully qualified class name.
        return getService(new Intent(IPrivilegedCommandRunner.class.getName()));
    }

    public int execute(String command) throws RemoteException {
        return getPrivilegedCommandRunner().execute(command);
    }

    public void writeInput(int processID, byte[] input) throws RemoteException {
        getPrivilegedCommandRunner().writeInput(processID, input);
    }

    public int readOutput(int processID, byte[] output, int timeoutInMilliseconds) throws RemoteException {
        // The buffer and timeout are passed as given, and the int result is the remote service's
        // own value.
        return getPrivilegedCommandRunner().readOutput(processID, output, timeoutInMilliseconds);
    }

    public int readError(int processID, byte[] error, int timeoutInMilliseconds) throws RemoteException {
        return getPrivilegedCommandRunner().readError(processID, error, timeoutInMilliseconds);
    }

    /**
     * Overloads rather than overrides Object.wait(long, int): a call with two int arguments binds
     * here, but a long as the first argument would select Object.wait instead.
     */
    public boolean wait(int processID, int timeoutInMilliseconds) throws RemoteException {
        return getPrivilegedCommandRunner().wait(processID, timeoutInMilliseconds);
    }

    public int exit(int processID, int timeoutInMilliseconds) throws RemoteException {
        return getPrivilegedCommandRunner().exit(processID, timeoutInMilliseconds);
    }
}
