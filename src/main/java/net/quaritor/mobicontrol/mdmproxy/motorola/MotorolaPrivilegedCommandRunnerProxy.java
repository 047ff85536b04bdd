/*
 * Proxy for running privileged commands through the remote service. Each method forwards its
 * arguments unchanged to one remote call and returns that call's result, and a RemoteException
 * reaches the caller. The calls other than execute take an int process ID, which is the same type
 * execute returns.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.Context;
import android.os.RemoteException;

import org.jetbrains.annotations.NotNull;

public class MotorolaPrivilegedCommandRunnerProxy extends BaseMotorolaServiceProxy {

    public MotorolaPrivilegedCommandRunnerProxy(@NotNull Context callerContext) {
        super(callerContext);
    }

    public int execute(String command) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_execute(command);
    }

    public void writeInput(int processID, byte[] inputData) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_writeInput(processID, inputData);
    }

    /**
     * buffSize is a byte array, not a size; it goes to the remote call as is, and the int result
     * is whatever the service returns.
     */
    public int readOutput(int processID, byte[] buffSize, int timeout) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_readOutput(processID, buffSize, timeout);
    }

    public int readError(int processID, byte[] buffSize, int timeout) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_readError(processID, buffSize, timeout);
    }

    /**
     * This overloads Object.wait(long, int) and does not override it; a call with two int
     * arguments selects this method, while a long first argument would select Object.wait.
     */
    public boolean wait(int processID, int timeout) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_wait(processID, timeout);
    }

    public int exit(int processID, int timeout) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_IPrivilegedCommandRunner_exit(processID, timeout);
    }

}
