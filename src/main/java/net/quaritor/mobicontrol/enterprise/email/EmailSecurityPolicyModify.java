/*
 * Brings the stored security policy for an account in line with a BaseEmailAccountInfo.
 * updatePolicy first restores the policy by id. If no policy exists, it finds the account by email
 * address, lets the inherited configurePolicy build a policy onto it, saves that policy and links
 * the account to it through the policy key. If a policy exists, only the settings that differ are
 * written back, and the number of changes is returned.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

import java.util.logging.Logger;

class EmailSecurityPolicyModify extends AccountPolicyConfigurator {
    private final BaseEmailAccountInfo accountInfo;
    private final Context context;
    private final Logger logger;


    EmailSecurityPolicyModify(Context context, BaseEmailAccountInfo accountInfo, Logger logger) {
        super(accountInfo);
        this.accountInfo = accountInfo;
        this.context = context;
        this.logger = logger;
    }


    /**
     * Returns 1 when a missing policy was created and attached, 0 when the account is not found or
     * inserting throws, and otherwise the count of changed settings. On the last path a result of
     * 0 also means nothing differed.
     */
    int updatePolicy(long policyId) {
        int updateResult = 1;
        logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] - begin");

        final Policy securityPolicy = Policy.restorePolicyWithId(context, policyId);
        logger.info(String.format("[updatePolicyInternal] restored policy=%s", securityPolicy));
        if (securityPolicy == null) {
            final Account account = Account.restoreAccountWithAddress(context, accountInfo.emailAddress);
            if (account != null) {
                logger.config("[updatePolicyInternal] Inserting policy into account ..");
                try {
                    // configurePolicy must run first because attachPolicyToAccount saves
                    // account.mPolicy. Any exception from either step, including a non-numeric
                    // policy id, lands in the catch and yields 0.
                    configurePolicy(account);
                    attachPolicyToAccount(account);
                    logger.info("[updatePolicyInternal] Inserted policy into account ..");
                } catch (Exception exception) {
                    updateResult = 0;
                    logger.warning("[EmailSecurityPolicyModify][updatePolicyInternal] Exception=" + exception);
                }
            } else {
                updateResult = 0;
            }
        } else {
            updateResult = applyPolicyChanges(securityPolicy);
        }

        logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] - end");
        return updateResult;
    }

    private void attachPolicyToAccount(Account account) {
        logger.config("[attachPolicyToAccount] Saving new policy ..");
        // The policy is saved before the account update so that its row id exists and can be
        // stored as the account's key.
        final Uri policyUri = account.mPolicy.save(context);
        // The key is the last segment of the returned URI, so a URI ending in 42 gives key 42; a
        // non-numeric segment throws NumberFormatException to the caller.
        account.mPolicyKey = Long.parseLong(policyUri.getLastPathSegment());
        logger.config("[attachPolicyToAccount] Updating associated account ..");
        final ContentValues cv = account.toContentValues();
        // policyKey is put explicitly so the new key is part of the values written to the account
        // row.
        cv.put("policyKey", account.mPolicyKey);
        account.update(context, cv);
    }

    /**
     * Copies the differing settings into the stored policy and returns the number of changed settings.
     */
    private int applyPolicyChanges(Policy securityPolicy) {
        int updateCount = 0;
        final ContentValues cv = new ContentValues();
        // The policy stores negated flags, so equal values mean the two disagree; isAllowedHtml
        // true with mDontAllowHtml true sets it to false and counts one change.
        if (accountInfo.isAllowedHtml == securityPolicy.mDontAllowHtml) {
            securityPolicy.mDontAllowHtml = !accountInfo.isAllowedHtml;
            cv.put("dontAllowHtml", securityPolicy.mDontAllowHtml);
            ++updateCount;
        }

        if (accountInfo.isAllowedAttachments == securityPolicy.mDontAllowAttachments) {
            securityPolicy.mDontAllowAttachments = !accountInfo.isAllowedAttachments;
            cv.put("dontAllowAttachments", securityPolicy.mDontAllowAttachments);
            ++updateCount;
        }

        if (accountInfo.maxTextTruncationSize != securityPolicy.mMaxTextTruncationSize) {
            securityPolicy.mMaxTextTruncationSize = accountInfo.maxTextTruncationSize;
            cv.put("maxTextTruncationSize", securityPolicy.mMaxTextTruncationSize);
            ++updateCount;
        }

        if (accountInfo.maxAttachmentSize != securityPolicy.mMaxAttachmentSize) {
            securityPolicy.mMaxAttachmentSize = accountInfo.maxAttachmentSize;
            cv.put("maxAttachmentSize", securityPolicy.mMaxAttachmentSize);
            ++updateCount;
        }

        // The requested lookback is copied as is, with none of the clamping EmailAccountSetup
        // applies to new accounts.
        if (accountInfo.syncLookback != securityPolicy.mMaxEmailLookback) {
            securityPolicy.mMaxEmailLookback = accountInfo.syncLookback;
            cv.put("maxEmailLookback", securityPolicy.mMaxEmailLookback);
            ++updateCount;
        }

        // Calendar lookback is compared only for Exchange accounts and is read from the
        // EAS-specific info.
        if (EmailUtils.isExchangeAccount(accountInfo)) {
            final EasEmailAccountInfo easInfo = (EasEmailAccountInfo) accountInfo;
            if (easInfo.maxCalenderLookback != securityPolicy.mMaxCalendarLookback) {
                securityPolicy.mMaxCalendarLookback = easInfo.maxCalenderLookback;
                cv.put("maxCalendarLookback", securityPolicy.mMaxCalendarLookback);
                ++updateCount;
            }
        }

        // cv holds only the changed columns, and the stored policy is written only when at least
        // one setting differs.
        if (updateCount > 0) {
            logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] Updating security policy ..");
            securityPolicy.update(context, cv);
            logger.info("[EmailSecurityPolicyModify][updatePolicyInternal] Security policy updated!");
        }
        return updateCount;
    }
}
