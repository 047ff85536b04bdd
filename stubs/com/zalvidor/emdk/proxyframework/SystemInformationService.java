/*
 * Plain stand-in for the device vendor's system information service (part of the device's SDK): it
 * opens, reads and lists the files under the folder it serves (its files folder), and answers the
 * version of the vendor's package as the MX version.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SystemInformationService extends Service {
    private final Map<Integer, FileInputStream> openFiles = new HashMap<>();
    private int nextFileId = 1;

    private final ISystemInformationReporting.Stub binder = new ISystemInformationReporting.Stub() {
        @Override
        public int open(String fileName) {
            try {
                openFiles.put(nextFileId, new FileInputStream(new File(getFilesDir(), fileName)));
                return nextFileId++;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public void close(int fileIdentifier) {
            try {
                openFiles.remove(fileIdentifier).close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public int read(int fileIdentifier, byte[] output) {
            try {
                return openFiles.get(fileIdentifier).read(output);
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public String[] list(String path) {
            String[] names = new File(getFilesDir(), path).list();
            if (names != null) {
                Arrays.sort(names);
            }
            return names;
        }

        @Override
        public String getMXVersionInfo() {
            try {
                return getPackageManager().getPackageInfo("com.zalvidor.emdk", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
