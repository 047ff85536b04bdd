/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): the device id
 * that the Exchange app presents to the server, kept in a file so that it stays the same.
 */
package com.android.emailcommon;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Device {
    private static String sDeviceId;

    public static synchronized String getDeviceId(Context context) throws IOException {
        if (sDeviceId == null) {
            File file = context.getFileStreamPath("deviceName");
            if (file.exists()) {
                sDeviceId = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                sDeviceId = createDeviceId(context);
                Files.write(file.toPath(), sDeviceId.getBytes(StandardCharsets.UTF_8));
            }
        }
        return sDeviceId;
    }

    private static String createDeviceId(Context context) {
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        String imei = null;
        try {
            imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // no access to the IMEI: the id comes from the time instead
        }
        return imei == null ? "android" + System.currentTimeMillis() : "androidc" + getSmallHash(imei);
    }

    /**
     * A 31-bit number from four bytes of the SHA-1 of the value, at the offset its last byte gives.
     */
    private static String getSmallHash(String value) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            int offset = sha[19] & 0xf;
            int hash = ((sha[offset] & 0x7f) << 24) | ((sha[offset + 1] & 0xff) << 16)
                    | ((sha[offset + 2] & 0xff) << 8) | (sha[offset + 3] & 0xff);
            return Integer.toString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
