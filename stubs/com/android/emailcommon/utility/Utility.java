/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): finds an account
 * by its incoming server and login.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

public class Utility {
    /**
     * The account, other than allowAccountId, whose incoming host auth has that server and login; null if none.
     */
    public static Account findExistingAccount(Context context, long allowAccountId, String hostName, String userLogin) {
        try (Cursor hostAuths = context.getContentResolver().query(HostAuth.CONTENT_URI, EmailContent.ID_PROJECTION,
                "address=? AND login=? AND protocol<>?", new String[]{hostName, userLogin, "smtp"}, null)) {
            while (hostAuths != null && hostAuths.moveToNext()) {
                try (Cursor accounts = context.getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION,
                        "hostAuthKeyRecv=? AND _id<>?", new String[]{hostAuths.getString(0), String.valueOf(allowAccountId)}, null)) {
                    if (accounts != null && accounts.moveToFirst()) {
                        return Account.restoreAccountWithId(context, accounts.getLong(0));
                    }
                }
            }
        }
        return null;
    }
}
