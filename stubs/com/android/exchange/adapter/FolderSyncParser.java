/*
 * Stand-in for the device's Exchange app (no registry serves it): reads a WBXML FolderSync response,
 * keeps the added, updated and deleted folders in the email provider's mailbox table and the new
 * sync key on the account.
 */
package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.exchange.CommandStatusException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FolderSyncParser {
    private final Context context;
    private final ContentResolver contentResolver;
    private final InputStream in;
    private final Account account;
    private final boolean statusOnly;
    private int page;

    public FolderSyncParser(Context context, ContentResolver contentResolver, InputStream in, Account account, boolean statusOnly) throws IOException {
        this.context = context;
        this.contentResolver = contentResolver;
        this.in = in;
        this.account = account;
        this.statusOnly = statusOnly;
    }

    /**
     * Throws CommandStatusException for a status other than 1 (success).
     */
    public boolean parse() throws IOException, CommandStatusException {
        // version, public id, charset, string table length
        for (int i = 0; i < 4; i++) {
            readInt();
        }
        Element folderSync = readElement(readToken());
        if (folderSync.tag != Tags.FOLDER_FOLDER_SYNC) {
            throw new IOException("Not a FolderSync response");
        }
        int status = Integer.parseInt(folderSync.value(Tags.FOLDER_STATUS));
        // Every status other than 1 throws here, even an invalid sync key, which the Exchange
        // app's parser handles by clearing the account's folders and asking for a new full folder
        // sync.
        if (status != 1) {
            throw new CommandStatusException(status);
        }
        if (statusOnly) {
            return true;
        }
        Uri mailboxes = Uri.parse("content://" + EmailContent.AUTHORITY + "/mailbox");
        Element changes = folderSync.child(Tags.FOLDER_CHANGES);
        for (Element change : changes == null ? new ArrayList<Element>() : changes.children) {
            String[] folder = {String.valueOf(account.mId), change.value(Tags.FOLDER_SERVER_ID)};
            if (change.tag == Tags.FOLDER_DELETE) {
                contentResolver.delete(mailboxes, "accountKey=? AND serverId=?", folder);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("accountKey", account.mId);
            values.put("serverId", folder[1]);
            values.put("parentServerId", change.value(Tags.FOLDER_PARENT_ID));
            values.put("displayName", change.value(Tags.FOLDER_DISPLAY_NAME));
            // The server's folder type is stored as sent, unlike the Exchange app's parser, which
            // maps it to its own mailbox type.
            values.put("type", change.value(Tags.FOLDER_TYPE));
            if (change.tag == Tags.FOLDER_ADD) {
                contentResolver.insert(mailboxes, values);
            } else if (change.tag == Tags.FOLDER_UPDATE) {
                contentResolver.update(mailboxes, values, "accountKey=? AND serverId=?", folder);
            }
        }
        ContentValues syncKey = new ContentValues();
        syncKey.put("syncKey", folderSync.value(Tags.FOLDER_SYNC_KEY));
        account.update(context, syncKey);
        return true;
    }

    /**
     * An element and what it holds, up to its end token.
     */
    private Element readElement(int token) throws IOException {
        Element element = new Element((page << 6) | (token & 0x3f));
        if ((token & 0x40) == 0) {
            return element;
        }
        for (int next = readToken(); next != 0x01; next = readToken()) {
            if (next == 0x03) {
                element.text = readString();
            } else {
                element.children.add(readElement(next));
            }
        }
        return element;
    }

    /**
     * The next token, after any code page switch.
     */
    private int readToken() throws IOException {
        int token = read();
        while (token == 0x00) {
            page = read();
            token = read();
        }
        return token;
    }

    private String readString() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = read(); b != 0; b = read()) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private int readInt() throws IOException {
        int value = 0;
        int b;
        do {
            b = read();
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static final class Element {
        final int tag;
        String text;
        final List<Element> children = new ArrayList<>();

        Element(int tag) {
            this.tag = tag;
        }

        Element child(int childTag) {
            for (Element child : children) {
                if (child.tag == childTag) {
                    return child;
                }
            }
            return null;
        }

        String value(int childTag) {
            Element child = child(childTag);
            return child == null ? null : child.text;
        }
    }
}
