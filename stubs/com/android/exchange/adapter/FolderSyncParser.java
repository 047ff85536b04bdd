/*
 * Stand-in for the device's Exchange app (no registry serves it): reads a FolderSync response.
 * Signatures only; the Exchange accounts issue completes it.
 */
package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;

import java.io.IOException;
import java.io.InputStream;

public class FolderSyncParser {
    public FolderSyncParser(Context context, ContentResolver contentResolver, InputStream in, Account account, boolean statusOnly) throws IOException {
    }

    public boolean parse() throws IOException, CommandStatusException {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }
}
