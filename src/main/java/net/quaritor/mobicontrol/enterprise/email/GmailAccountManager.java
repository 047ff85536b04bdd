/*
 * Extends NoLegacyInfoEmailManager to give addresses containing "gmail.com" their own handling.
 * Such addresses switch setup to the "com.google" type, save through LegacyGmailAccount, and are
 * looked up and deleted directly in a Gmail email provider. Received HostAuth credentials are
 * removed whenever a password is set. Anything else goes to the superclass.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

class GmailAccountManager extends NoLegacyInfoEmailManager {
    /**
     * Account table of the Gmail email provider, used by findAccountId and by the provider row
     * delete.
     */
    private static final Uri accountUri = Uri.parse("content://com.google.android.gm.email.provider/account");

    GmailAccountManager(@NotNull final Context context, @NotNull final Handler handler) {
        super(context, handler);
    }

    @Override
    protected void applyEasSettings(final HostAuth recvAuth, final EasEmailAccountInfo accountInfo) {
        // For EAS the credential is removed before the superclass applies its settings.
        if (!TextUtils.isEmpty(recvAuth.mPassword)) {
            recvAuth.removeCredential();
        }

        super.applyEasSettings(recvAuth, accountInfo);
    }

    @Override
    protected void applyPopImapSettings(final HostAuth recvAuth, final PopImapEmailAccountInfo accountInfo) {
        super.applyPopImapSettings(recvAuth, accountInfo);

        // For POP/IMAP the user name becomes the full email address, and the credential is removed
        // after the superclass has run.
        recvAuth.setUserName(accountInfo.emailAddress);

        if (!TextUtils.isEmpty(recvAuth.mPassword)) {
            recvAuth.removeCredential();
        }
    }

    @Override
    protected void launchSetupActivity(final BaseEmailAccountInfo accountInfo) {
        final String accountType = accountInfo.accountType;
        final String emailAddress = accountInfo.emailAddress;
        if ("com.android.email".equals(accountType) && emailAddress.toLowerCase().contains("gmail.com")) {
            accountInfo.accountType = "com.google";
        }

        super.launchSetupActivity(accountInfo);
    }

    @Override
    protected void saveAccount(Context context, Account account) {
        final String emailAddress = account.mEmailAddress;
        // Unlike the setup path, this branch checks only the address and ignores the account type.
        if (emailAddress.toLowerCase().contains("gmail.com")) {
            // Both legacy init calls are made before the wrapper is built from the account.
            LegacyGmailHostAuth.initHostAuth();
            LegacyGmailAccount.initAccount();
            final LegacyGmailAccount gmailAccount = new LegacyGmailAccount(account);
            // An already stored account is updated in place. A new one first refreshes the receive
            // server certificate and then saves.
            if (gmailAccount.isSaved()) {
                ContentValues cv = gmailAccount.toContentValues();
                gmailAccount.update(getContext(), cv);
            } else {
                gmailAccount.mHostAuthRecv.updateServerCert(getContext());
                gmailAccount.save(getContext());
            }
        } else {
            super.saveAccount(context, account);
        }
    }

    @Override
    public boolean isAccountAvailable(@NotNull final String emailAddress, @NotNull final String accountType) {
        // Gmail addresses of the com.android.email type count as available only if the provider
        // query finds an id of 0 or more.
        return "com.android.email".equals(accountType) && emailAddress.toLowerCase().contains("gmail.com")
                ? findAccountId(accountUri, emailAddress) >= 0L
                : super.isAccountAvailable(emailAddress, accountType);
    }

    @Override
    public void deleteAccount(@NotNull final String emailAddress, @NotNull final String accountType) {
        if (emailAddress.toLowerCase().contains("gmail.com")) {
            final long accountId = findAccountId(accountUri, emailAddress);
            // The provider row is deleted only when found, and errors are logged rather than
            // thrown.
            if (accountId >= 0L) {
                try {
                    final Uri uri = ContentUris.withAppendedId(accountUri, accountId);
                    final ContentResolver contentResolver = getContext().getContentResolver();
                    contentResolver.delete(uri, null, null);
                } catch (Exception err) {
                    getLogger().log(Level.WARNING, "Failed to delete account, err=" + err);
                }
            }
            // The system "com.google" account is removed in every case, without a callback, so the
            // result of the removal is not awaited.
            AccountManager.get(getContext()).removeAccount(new android.accounts.Account(emailAddress, "com.google"), null, null);
            // NO_ERROR is broadcast even if the provider lookup or delete failed.
            final int errorCode = EmailErrorCode.NO_ERROR.getNativeError();
            EmailUtils.sendBundleBroadcast(getContext(), EmailUtils.createResultBundle(emailAddress, accountType, errorCode),
                    "net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION");
        } else {
            super.deleteAccount(emailAddress, accountType);
        }
    }

    /**
     * Returns the id of the account with the given address at the given provider, or -1 if there is none.
     */
    private long findAccountId(final @NotNull Uri uri, final @NotNull String emailAddress) {
        // -1 stays the result when the query returns no row, returns null or throws; with several
        // matches only the first row's id is used.
        long accountId = -1L;
        Cursor cursor = null;
        try {
            final ContentResolver contentResolver = getContext().getContentResolver();
            cursor = contentResolver.query(uri, EmailContent.ID_PROJECTION, "emailAddress=?", new String[]{emailAddress}, null);
            if (cursor != null && cursor.moveToNext()) {
                accountId = cursor.getLong(0);
            }
        } catch (Exception err) {
            getLogger().log(Level.WARNING, "Failed to read email account Id, err=" + err);
        } finally {
            // The cursor is closed in the finally block, so it is released even when reading
            // fails.
            if (cursor != null) {
                cursor.close();
            }
        }

        return accountId;
    }
}
