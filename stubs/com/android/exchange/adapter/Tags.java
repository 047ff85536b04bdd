/*
 * Stand-in for the device's Exchange app (no registry serves it): the WBXML tags of FolderSync
 * (code page 7, FolderHierarchy); the code page is tag >> 6 and the token tag & 0x3f.
 */
package com.android.exchange.adapter;

public class Tags {
    public static final int FOLDER_PAGE = 7 << 6;
    public static final int FOLDER_DISPLAY_NAME = FOLDER_PAGE + 0x07;
    public static final int FOLDER_SERVER_ID = FOLDER_PAGE + 0x08;
    public static final int FOLDER_PARENT_ID = FOLDER_PAGE + 0x09;
    public static final int FOLDER_TYPE = FOLDER_PAGE + 0x0a;
    public static final int FOLDER_STATUS = FOLDER_PAGE + 0x0c;
    public static final int FOLDER_CHANGES = FOLDER_PAGE + 0x0e;
    public static final int FOLDER_ADD = FOLDER_PAGE + 0x0f;
    public static final int FOLDER_DELETE = FOLDER_PAGE + 0x10;
    public static final int FOLDER_UPDATE = FOLDER_PAGE + 0x11;
    public static final int FOLDER_SYNC_KEY = FOLDER_PAGE + 0x12;
    public static final int FOLDER_FOLDER_SYNC = FOLDER_PAGE + 0x16;
}
