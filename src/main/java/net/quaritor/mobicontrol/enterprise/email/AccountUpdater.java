/*
 * Writes the changed fields of a profile onto a stored email account and saves them in one update.
 * updateAccount compares sync interval, sync lookback, sender name, signature and display name. It
 * sets each difference on the account and adds it to one ContentValues under its column name. A
 * null string in the profile means the current value is kept, while the two numeric settings are
 * always compared. The result is the count of changed fields: a profile whose only difference is
 * the signature gives 1 and one update call.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.Account;

import java.util.logging.Logger;

class AccountUpdater {

    private final Context context;
    private final Logger logger;
    /**
     * Supplies the target values; it is read afresh on each updateAccount call.
     */
    private final BaseEmailAccountInfo accountInfo;

    AccountUpdater(Context context, BaseEmailAccountInfo accountInfo, Logger logger) {
        this.context = context;
        this.logger = logger;
        this.accountInfo = accountInfo;
    }

    int updateAccount(Account account) {
        logger.config("[EmailAccountModify][updateAccount] - begin");
        ContentValues values = new ContentValues();
        int numOfChanges = 0;

        if (accountInfo.syncInterval != account.getSyncInterval()) {
            account.setSyncInterval(accountInfo.syncInterval);
            values.put("syncInterval", account.getSyncInterval());
            numOfChanges++;
        }

        if (accountInfo.syncLookback != account.getSyncLookback()) {
            account.setSyncLookback(accountInfo.syncLookback);
            values.put("syncLookback", account.getSyncLookback());
            numOfChanges++;
        }

        if (accountInfo.senderName != null && !accountInfo.senderName.equals(account.getSenderName())) {
            account.setSenderName(accountInfo.senderName);
            values.put("senderName", account.getSenderName());
            numOfChanges++;
        }

        if (accountInfo.signature != null && !accountInfo.signature.equals(account.getSignature())) {
            account.setSignature(accountInfo.signature);
            values.put("signature", account.getSignature());
            numOfChanges++;
        }

        if (accountInfo.displayName != null && !accountInfo.displayName.equals(account.getDisplayName())) {
            account.setDisplayName(accountInfo.displayName);
            values.put("displayName", account.getDisplayName());
            numOfChanges++;
        }

        // With zero changes nothing is written, so an unchanged profile causes no provider update
        // at all.
        if (numOfChanges > 0) {
            logger.config("[updateAccount] Updating email account ..");
            account.update(context, values);
            logger.info("[updateAccount] Updated email account ..");
        }

        logger.config("[EmailAccountModify][updateAccount] - end");
        return numOfChanges;
    }
}
