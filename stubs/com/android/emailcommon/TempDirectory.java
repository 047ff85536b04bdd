/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): remembers the
 * folder for temporary files.
 */
package com.android.emailcommon;

import android.content.Context;

import java.io.File;

public class TempDirectory {
    private static File sTempDirectory;

    public static void setTempDirectory(Context context) {
        sTempDirectory = context.getCacheDir();
    }
}
