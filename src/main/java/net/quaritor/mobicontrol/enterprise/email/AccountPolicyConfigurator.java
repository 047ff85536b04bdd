/*
 * Copies the HTML, attachment, truncation, attachment-size and mail lookback limits from the
 * account info into a new Policy on the account, and adds the calendar lookback only for Exchange
 * accounts.
 */
package net.quaritor.mobicontrol.enterprise.email;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * Builds an account's security policy from the account info.
 */
class AccountPolicyConfigurator {
    private final BaseEmailAccountInfo accountInfo;

    AccountPolicyConfigurator(BaseEmailAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Attaches the policy to the account without saving it.
     */
    void configurePolicy(Account account) {
        final Policy policy = new Policy();
        policy.mDontAllowHtml = !accountInfo.isAllowedHtml;
        policy.mDontAllowAttachments = !accountInfo.isAllowedAttachments;
        policy.mMaxTextTruncationSize = accountInfo.maxTextTruncationSize;
        policy.mMaxAttachmentSize = accountInfo.maxAttachmentSize;
        policy.mMaxEmailLookback = accountInfo.syncLookback;
        if (EmailUtils.isExchangeAccount(accountInfo)) {
            // Only Exchange accounts supply a calendar lookback, read through a cast to
            // EasEmailAccountInfo; for other accounts the field keeps whatever new Policy sets.
            policy.mMaxCalendarLookback = ((EasEmailAccountInfo) accountInfo).maxCalenderLookback;
        }
        account.mPolicy = policy;
    }
}
