/*
 * Applies a modified email profile to an account that already exists on the device, then reports
 * the outcome. modifyAccount finds the account by address and hands it to modifyAccountInternal.
 * That method updates the client certificate and settings, saves the account, and applies the
 * security policy when EmailUtils.isExchangeAccount accepts the profile. It then sets the contacts
 * and calendar sync switches and requests a sync if any counted update happened. Success and
 * failure are both broadcast as a result bundle on the EMAIL_MODIFY_ACTION action, and the integer
 * result decides modifyAccount's boolean.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.google.common.base.Optional;

import java.io.SyncFailedException;
import java.security.cert.CertificateException;

import org.jetbrains.annotations.NotNull;

class DefaultEmailManager extends BaseEmailManager {

    DefaultEmailManager(@NotNull Context context, @NotNull Handler handler) {
        super(context, handler);
    }

    /**
     * Returns true only when the internal result equals NO_ERROR's native code. A missing account
     * gives false after a warning, with no broadcast. A RemoteException from the internal steps
     * propagates to the caller.
     */
    @Override
    public boolean modifyAccount(@NotNull BaseEmailAccountInfo emailAccountInfo) throws RemoteException {
        boolean isAccountUpdated = false;
        Optional<Account> emailAccount = findAccount(emailAccountInfo.emailAddress);

        if (emailAccount.isPresent()) {
            int errorCode = modifyAccountInternal(emailAccountInfo, emailAccount.get());
            isAccountUpdated = errorCode == EmailErrorCode.NO_ERROR.getNativeError();

        } else {
            getLogger().warning(String.format(
                    "[%s][modifyAccount] Email account {%s} not existing!", getClass().getSimpleName(), emailAccountInfo.emailAddress
            ));
        }

        return isAccountUpdated;
    }

    /**
     * The account is saved before the security policy and sync steps, and the sync is requested
     * last so it runs on the updated settings. Contacts and calendar switches are not counted, so
     * changing only those never causes a save or a sync.
     */
    private int modifyAccountInternal(BaseEmailAccountInfo emailAccountInfo, Account currentAccount) throws RemoteException {
        getLogger().info(String.format("[%s][modifyAccountInternal] - begin", getClass().getSimpleName()));
        // Stays NO_ERROR on the success path; only the two catch blocks replace it.
        int resultCode = EmailErrorCode.NO_ERROR.getNativeError();

        try {
            int numOfClientCertUpdates = doClientCertUpdate(currentAccount, emailAccountInfo);
            int updatesMade = 0;

            getLogger().warning(String.format(
                    "[%s][modifyAccountInternal] Continuing account updates ..", getClass().getSimpleName()
            ));

            updatesMade = updateAccountSettings(currentAccount, emailAccountInfo);
            int numOfSyncUpdates = numOfClientCertUpdates + updatesMade;

            if (numOfSyncUpdates > 0) {
                saveAccount(getContext(), currentAccount);
            }

            if (EmailUtils.isExchangeAccount(emailAccountInfo)) {
                // updatesMade has already been added to the total. Reassigning it here means only
                // the count returned by updateSecurityPolicy is added below.
                updatesMade = updateSecurityPolicy(currentAccount.mPolicyKey, emailAccountInfo);
            }

            // Contacts and calendar sync options are applied here
            updateMiscSyncOptions(emailAccountInfo);

            // Worked case: 1 certificate update plus 2 settings changes gives 3 and a save; an EAS
            // policy count of 0 keeps the total at 3, so a sync is requested with a folder re-sync
            // because the certificate count is above 0.
            numOfSyncUpdates += updatesMade;

            if (numOfSyncUpdates > 0) {
                getLogger().info(String.format(
                        "[%s][modifyAccountInternal] ++ Requesting account sync now ..", getClass().getSimpleName()
                ));

                // a folder re-sync is required when the client certificate changed
                startEmailAccountSync(currentAccount, emailAccountInfo.accountType, numOfClientCertUpdates > 0);
            }

            // notify the subscribers
            EmailUtils.sendBundleBroadcast(
                    getContext(), EmailUtils.createResultBundle(
                            emailAccountInfo.emailAddress, emailAccountInfo.accountType, resultCode
                    ), "net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION"
            );

        } catch (CertificateException e) {
            // Steps finished before the exception, such as a save, are not undone; the error
            // broadcast replaces the success broadcast, which is skipped.
            resultCode = handleModifyError(emailAccountInfo, EmailErrorCode.CLIENT_CERTIFICATE_ERROR, e);

        } catch (SyncFailedException e) {
            resultCode = handleModifyError(emailAccountInfo, EmailErrorCode.FOLDER_SYNC_ERROR, e);
        }

        getLogger().info(String.format("[%s][modifyAccountInternal] - end", getClass().getSimpleName()));
        return resultCode;
    }

    /**
     * Logs the exception, broadcasts the error's native code on the same action as the success
     * path, and returns that code as modifyAccountInternal's result.
     */
    private int handleModifyError(BaseEmailAccountInfo info, EmailErrorCode error, Exception e) {
        getLogger().warning(String.format(
                "[%s][modifyAccountInternal] Exception: %s", getClass().getSimpleName(), e
        ));

        Bundle result = EmailUtils.createResultBundle(info.emailAddress, info.accountType, error.getNativeError());
        EmailUtils.sendBundleBroadcast(getContext(), result, "net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION");
        return error.getNativeError();
    }

    /**
     * With a folder re-sync, the folder sync and the killing of email background processes run at
     * once on the calling thread. Any exception there becomes a SyncFailedException before
     * anything is scheduled. Otherwise a sync request is always posted to the handler to run after
     * 5000 ms.
     */
    private void startEmailAccountSync(
            Account currentAccount, final String accountType, boolean isRequiredFolderReSync
    ) throws SyncFailedException {
        getLogger().info(String.format(
                "[startEmailAccountSync] emailAddress=%s, isRequiredFolderReSync=%s", currentAccount.getEmailAddress(), isRequiredFolderReSync
        ));

        // Retries are turned off for a plain sync and allowed only after a folder re-sync has been
        // done.
        boolean doNotRetry = true;

        if (isRequiredFolderReSync) {
            try {
                notifyUser("Performing folder SYNC ..");
                new EasSyncClient(getContext(), currentAccount, getExchangeId()).startFolderSync();
                EmailUtils.killEmailBackgroundProcesses(getContext(), accountType);

            } catch (Exception e) {
                getLogger().warning("[startEmailAccountSync] Exception: " + e);
                throw new SyncFailedException(e.getMessage());
            }

            doNotRetry = false;
        }

        final String emailAddress = currentAccount.getEmailAddress();
        // The anonymous Runnable can capture only effectively final locals, and doNotRetry is
        // reassigned above, hence this copy.
        final boolean finalDoNotRetry = doNotRetry;

        getHandler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        android.accounts.Account emailAccount = new android.accounts.Account(emailAddress, accountType);

                        Bundle extras = new Bundle(3);
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, finalDoNotRetry);
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                        notifyUser("Resetting Email SYNC option ..");
                        // Cancels any active or pending email sync for the account before
                        // requesting the new manual, expedited one.
                        ContentResolver.cancelSync(emailAccount, EmailContent.AUTHORITY);
                        ContentResolver.requestSync(emailAccount, EmailContent.AUTHORITY, extras);
                    }
                }, 5000
        );
    }

    /**
     * getIsSyncable returns a negative value when the state is unknown, and the > 0 tests count
     * that as off. Example: contacts state -1 with isSyncContacts true differs, so syncable is set
     * to 1 and automatic sync is turned on. Each switch is written only when it differs from the
     * current state.
     */
    private void updateMiscSyncOptions(BaseEmailAccountInfo accountInfo) {
        android.accounts.Account amAccount = new android.accounts.Account(accountInfo.emailAddress, accountInfo.accountType);

        boolean isContactsSyncable = ContentResolver.getIsSyncable(amAccount, ContactsContract.AUTHORITY) > 0;
        boolean isCalendarSyncable = ContentResolver.getIsSyncable(amAccount, CalendarContract.AUTHORITY) > 0;

        if (accountInfo.isSyncContacts != isContactsSyncable) {
            getLogger().warning(
                    "[updateMiscSyncOptions] >>> Contacts SYNC setting to " + accountInfo.isSyncContacts
            );
            ContentResolver.setIsSyncable(amAccount, ContactsContract.AUTHORITY, accountInfo.isSyncContacts ? 1 : 0);
            ContentResolver.setSyncAutomatically(amAccount, ContactsContract.AUTHORITY, accountInfo.isSyncContacts);
        }

        if (accountInfo.isSyncCalendar != isCalendarSyncable) {
            getLogger().warning(
                    "[updateMiscSyncOptions] >>> Calendar SYNC setting to " + accountInfo.isSyncCalendar
            );
            ContentResolver.setIsSyncable(amAccount, CalendarContract.AUTHORITY, accountInfo.isSyncCalendar ? 1 : 0);
            ContentResolver.setSyncAutomatically(amAccount, CalendarContract.AUTHORITY, accountInfo.isSyncCalendar);
        }
    }

    @Override
    protected void configureAccount(Account account, BaseEmailAccountInfo accountInfo) {
        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - begin", getClass().getSimpleName()));

        account.mIsDefault = accountInfo.isDefault;
        account.mAmAccount = new android.accounts.Account(accountInfo.emailAddress, accountInfo.accountType);

        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - end", getClass().getSimpleName()));
    }

    @Override
    protected void applyPopImapSettings(HostAuth hostAuth, PopImapEmailAccountInfo accountInfo) {
        // do nothing
    }

    @Override
    protected void applyEasSettings(HostAuth hostAuth, EasEmailAccountInfo accountInfo) {
        // re-applies the current user name and password as login
        hostAuth.setLogin(hostAuth.mLogin, hostAuth.mPassword);
    }
}
