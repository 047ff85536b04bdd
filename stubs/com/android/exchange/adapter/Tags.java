/*
 * Stand-in for the device's Exchange app (no registry serves it): the WBXML tags of FolderSync; the
 * code page is tag >> 6 and the token tag & 0x3f.
 */
package com.android.exchange.adapter;

public class Tags {
    public static final int FOLDER_PAGE = 7 << 6;
    public static final int FOLDER_SYNC_KEY = FOLDER_PAGE + 0x12;
    public static final int FOLDER_FOLDER_SYNC = FOLDER_PAGE + 0x16;
}
