/*
 * Plain stand-in for the device vendor's privileged command runner (part of the device's SDK): it runs
 * each command with this machine's shell and serves the process's input, output, error, wait and exit
 * by the id it hands out. Exit closes the input, waits for the process and forgets it.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PrivilegedCommandRunnerService extends Service {
    private final Map<Integer, Process> processes = new HashMap<>();
    private int nextProcessId = 1;

    private final IPrivilegedCommandRunner.Stub binder = new IPrivilegedCommandRunner.Stub() {
        @Override
        public int execute(String command) {
            try {
                processes.put(nextProcessId, new ProcessBuilder("sh", "-c", command).start());
                return nextProcessId++;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public void writeInput(int processID, byte[] input) {
            try {
                processes.get(processID).getOutputStream().write(input);
                processes.get(processID).getOutputStream().flush();
            } catch (IOException e) {
                // the process no longer reads its input
            }
        }

        @Override
        public int readOutput(int processID, byte[] output, int timeoutInMilliseconds) {
            return read(processes.get(processID), processes.get(processID).getInputStream(), output, timeoutInMilliseconds);
        }

        @Override
        public int readError(int processID, byte[] error, int timeoutInMilliseconds) {
            return read(processes.get(processID), processes.get(processID).getErrorStream(), error, timeoutInMilliseconds);
        }

        @Override
        public boolean wait(int processID, int timeoutInMilliseconds) {
            try {
                return processes.get(processID).waitFor(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        public int exit(int processID, int timeoutInMilliseconds) {
            Process process = processes.remove(processID);
            try {
                process.getOutputStream().close();
                if (!process.waitFor(timeoutInMilliseconds, TimeUnit.MILLISECONDS)) {
                    process.destroy();
                }
                return process.waitFor();
            } catch (IOException | InterruptedException e) {
                return -1;
            }
        }
    };

    /**
     * Waits up to the timeout for bytes, then reads those there are: 0 when none came in time, -1 at
     * the end of the stream.
     */
    private static int read(Process process, InputStream stream, byte[] buffer, int timeoutInMilliseconds) {
        try {
            long end = System.currentTimeMillis() + timeoutInMilliseconds;
            while (stream.available() == 0 && process.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            return stream.available() > 0 || !process.isAlive() ? stream.read(buffer) : 0;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
