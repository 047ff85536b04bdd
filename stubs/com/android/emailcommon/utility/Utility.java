/*
 * Stand-in for the device email app's emailcommon library (no registry serves it): finds an account
 * by its server and login. Signatures only; the Exchange accounts issue completes it.
 */
package com.android.emailcommon.utility;

import android.content.Context;

import com.android.emailcommon.provider.Account;

public class Utility {
    public static Account findExistingAccount(Context context, long allowAccountId, String hostName, String userLogin) {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }
}
