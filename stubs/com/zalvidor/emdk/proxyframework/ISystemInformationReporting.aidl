// Stand-in for the device vendor's SDK interface (no registry serves it): the system information files, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

interface ISystemInformationReporting {
    int open(String fileName);
    void close(int fileIdentifier);
    int read(int fileIdentifier, out byte[] output);
    String[] list(String path);
    String getMXVersionInfo();
}
