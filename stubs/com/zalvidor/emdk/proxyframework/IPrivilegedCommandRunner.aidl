// Stand-in for the device vendor's SDK interface (no registry serves it): the privileged command runner, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

interface IPrivilegedCommandRunner {
    int execute(String command);
    void writeInput(int processID, in byte[] input);
    int readOutput(int processID, out byte[] output, int timeoutInMilliseconds);
    int readError(int processID, out byte[] error, int timeoutInMilliseconds);
    boolean wait(int processID, int timeoutInMilliseconds);
    int exit(int processID, int timeoutInMilliseconds);
}
