/*
 * Builds a new email Account from a BaseEmailAccountInfo by copying its identity fields and
 * clamping its sync values. Zero sync values are then replaced with defaults, and the inherited
 * configurePolicy runs before the delete policy is fixed last.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Build;

import com.android.emailcommon.provider.Account;

import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

class EmailAccountSetup extends AccountPolicyConfigurator {
    private final BaseEmailAccountInfo accountInfo;
    private final Logger logger;

    EmailAccountSetup(BaseEmailAccountInfo accountInfo, Logger logger) {
        super(accountInfo);

        this.accountInfo = accountInfo;
        this.logger = logger;
    }

    Account buildAccount() {
        logger.config("[EmailAccountSetup][setUpAccount] - begin");

        final Account account = new Account();

        account.mFlags = 2064;
        account.mDisplayName = accountInfo.displayName;
        account.mSenderName = accountInfo.senderName;
        account.mSignature = accountInfo.signature;
        account.mEmailAddress = accountInfo.emailAddress;
        // A lookback of zero or below falls back to 30; for example -5 becomes 30, while 7 stays
        // 7.
        account.mSyncLookback = accountInfo.syncLookback <= 0 ? 30 : accountInfo.syncLookback;
        // Intervals below -2 are raised to -2, so -10 becomes -2; zero and anything above -2 pass
        // through unchanged.
        account.mSyncInterval = accountInfo.syncInterval < -2 ? -2 : accountInfo.syncInterval;

        // Defaults run before configurePolicy, and the delete policy is set after it, so the value
        // 2 is the one the returned account carries.
        applyAccountDefaults(account);
        configurePolicy(account);
        account.setDeletePolicy(2);

        logger.config("[EmailAccountSetup][setUpAccount] - end");
        return account;
    }

    private void applyAccountDefaults(Account account) {
        // An interval of 0 survives the clamp above and is turned into -2 here.
        if (account.getSyncInterval() == 0) {
            account.setSyncInterval(-2);
        }

        if (account.getSyncLookback() == 0) {
            // KitKat and later accept -1 as the lookback value; older releases get -2
            final boolean applyAllEmailsNewerThan = Build.VERSION.SDK_INT >= AndroidVersionInfo.KITKAT.getApiLevel();
            account.setSyncLookback(applyAllEmailsNewerThan ? -1 : -2);
        }
    }
}
