/*
 * Stand-in for the device's Exchange app (no registry serves it): its protocol version parsing.
 */
package com.android.exchange;

public class Eas {
    /**
     * An ActiveSync version string such as "12.1" as a number; 0 when it is not one.
     */
    public static Double getProtocolVersionDouble(String version) {
        try {
            return Double.parseDouble(version);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
