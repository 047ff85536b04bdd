/*
 * Stand-in for the device's Exchange app (no registry serves it): a command's failed status.
 */
package com.android.exchange;

public class CommandStatusException extends Exception {
    public CommandStatusException(int status) {
        super("status " + status);
    }
}
