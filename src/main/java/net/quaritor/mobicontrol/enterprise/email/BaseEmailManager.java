/*
 * Manages the email accounts of the device's built-in email client through its content provider:
 * it creates, validates, finds, updates and deletes accounts and starts the client's protocol
 * services. Account creation runs createAccountInternal, which builds the account, fills its
 * HostAuth records and saves it, then checkAccountSettings, which validates it against the server
 * and hands the result to a callback. That callback either rolls the account back and broadcasts
 * the failure, or ensures device admin and opens the setup activity. Subclasses provide the
 * client-specific pieces through three abstract hooks. The context, handler and logger are set
 * once in the constructor and shared by every method.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.security.IKeyChainService;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.emailcommon.Device;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.Eas;
import com.google.common.base.Optional;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AdbLogTag;
import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.cert.BaseKeyChainService;

import org.jetbrains.annotations.NotNull;

abstract class BaseEmailManager implements EmailAccountManager {

    /**
     * Shared handler that every deferred step is posted to: protocol service starts, debug toasts
     * and the delayed launch of the email app after a successful Exchange creation.
     */
    private final Handler handler;
    private final Context context;
    private final Logger logger;
    /**
     * Null while unregistered; registerReceiver and unregisterReceiver use it as the flag that
     * keeps register and unregister calls paired.
     */
    private EmailBroadcastReceiver receiver;

    BaseEmailManager(@NotNull final Context context, @NotNull final Handler handler) {
        this.context = context;
        this.handler = handler;
        this.logger = AdbLogTag.getLogger(context, "soti-mdm-service");
        // Runs from the constructor, so each new manager starts provider init on its own thread
        // and queues service starts before any account call can be made.
        startProtocolServices();
    }

    private void initEmailProvider() {
        // Provider init runs on a throwaway thread so the constructor does not block; nothing
        // waits for it, so early provider queries may run before init has finished.
        final Thread providerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.log(Level.INFO, ">>> Initializing authority and provider ..");
                EmailContent.init(getContext(), "com.android.email");
            }
        });
        providerThread.start();
    }

    /**
     * Executes client certificate updates (if needed).
     *
     * @param existingAccount the corresponding Android account.
     * @param accountInfo the {@link EasEmailAccountInfo} to be used for updating the account.
     * @throws java.security.cert.CertificateException if the authentication of the account fails using the provided cert alias.
     */
    int doClientCertUpdate(final Account existingAccount, final BaseEmailAccountInfo accountInfo) throws CertificateException {
        // Returns 1 only when the stored client certificate alias differed and re-authentication
        // with the new one passed; returns 0 when nothing changed or the account is not an SSL
        // Exchange account; throws when the new alias fails.
        logger.config("[doClientCertUpdate] - begin");

        boolean deviceAdminUpdated = false;

        // A negative receive HostAuth key means the account has no stored incoming settings to
        // compare against, so nothing is updated.
        if (EmailUtils.isExchangeAccount(accountInfo) && existingAccount.mHostAuthKeyRecv >= 0) {
            final EasEmailAccountInfo emailAccountInfo = (EasEmailAccountInfo) accountInfo;
            if (emailAccountInfo.useSecureSSL) {
                final HostAuth recvAuth = HostAuth.restoreHostAuthWithId(getContext(), existingAccount.mHostAuthKeyRecv);
                final HostAuth sendAuth = HostAuth.restoreHostAuthWithId(getContext(), existingAccount.mHostAuthKeySend);
                if (!TextUtils.isEmpty(emailAccountInfo.clientCertAlias)) {
                    logger.info(String.format("[doClientCertUpdate] oldClientCertAlias = %s," +
                                    "newClientCertAlias = %s ",
                            recvAuth.mClientCertAlias, emailAccountInfo.clientCertAlias));
                    // The alias compare ignores case, so a stored "Cert" and a requested "cert"
                    // count as the same and trigger no re-authentication.
                    if (!emailAccountInfo.clientCertAlias.equalsIgnoreCase(recvAuth.mClientCertAlias)) {
                        // Rewrites both HostAuth records in memory with the new alias; they are
                        // stored only through ClientCertCallback after validation succeeds.
                        applyConnectionSettings(emailAccountInfo, existingAccount, recvAuth, sendAuth);
                        notifyUser("Re-authenticating using the new SSL certificate ..");
                        deviceAdminUpdated = true;
                        if (!checkAccountSettings(existingAccount, accountInfo.accountType, new ClientCertCallback())) {
                            Log.wtf("soti-mdm-service", "+++ There was a problem with the client certificate provided!");
                            throw new CertificateException("Failed to authenticate with the provided client certificate");
                        }
                    }
                }
            }
        }
        logger.config("[doClientCertUpdate] - end");
        return deviceAdminUpdated ? 1 : 0;
    }

    int updateAccountSettings(final Account androidAccount, final BaseEmailAccountInfo accountInfo) {
        // Delegates the whole update to AccountUpdater and passes its int result straight back to
        // the caller.
        return new AccountUpdater(context, accountInfo, logger).updateAccount(androidAccount);
    }

    private void startProtocolServices() {
        initEmailProvider();
        // Each startProtocolService call posts again, so the services actually start two handler
        // turns after construction, in the order eas, imap, pop3.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startProtocolService("eas");
                startProtocolService("imap");
                startProtocolService("pop3");
            }
        });
    }

    @Override
    public void registerReceiver() {
        // Guard makes repeated calls register only one receiver.
        if (receiver == null) {
            receiver = new EmailBroadcastReceiver();
            context.registerReceiver(receiver, new IntentFilter("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION"));
        }
    }

    @Override
    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public int getAccountsCount() {
        Cursor cursor = null;
        try {
            // Only the ID column is projected because only the row count is needed.
            cursor = context.getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION, null, null, null);
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } catch (Exception e) {
            logger.config("[getAccountsCount] Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after an exception; a null cursor already returned 0 inside the try.
        return 0;
    }

    @Override
    public long getNativeAccountId(@NotNull final String nativeAccountId) {
        Account account = Account.restoreAccountWithAddress(context, nativeAccountId);
        // Looks up by email address only; -1 tells the caller no account matches.
        return (account == null) ? -1 : account.mId;
    }

    @Override
    public boolean isAccountAvailable(@NotNull String nativeAccountId, @NotNull String accountType) {
        // Matching is done by findAccount alone, which accepts either an address or a numeric id.
        return findAccount(nativeAccountId).isPresent();
    }

    @Override
    public boolean createAccount(@NotNull final BaseEmailAccountInfo accountInfo) throws RemoteException {
        // Non-Exchange info is cast to PopImapEmailAccountInfo, so any non-Exchange account info
        // must be that type; its incoming protocol picks the imap or pop3 service.
        startProtocolService(EmailUtils.isExchangeAccount(accountInfo) ?
                "eas" : ((PopImapEmailAccountInfo) accountInfo).incomingProtocol);
        // Throws a RuntimeException before anything is written when the Exchange package is
        // absent.
        verifyAuthorityService(accountInfo);

        notifyUser(String.format("Creating %s account ..", accountInfo.displayName));

        final Optional<Account> newAccount = createAccountInternal(accountInfo);
        // Validation runs only if the account was saved; the callback then handles rollback or
        // setup, and the boolean reports only whether validation passed.
        return newAccount.isPresent() && checkAccountSettings(newAccount.get(), accountInfo.accountType, new CreateAccountCallback(accountInfo));
    }

    /**
     * Checks (synchronously) email settings using the remote email servers.
     *
     * @param account     the {@link Account} to be checked
     * @param accountType the account type of the corresponding {@link android.accounts.Account}
     * @param callback    the {@link AccountSettingsCallback} notified with the result when the verification is done.
     * @return {@code TRUE} if account settings validation is OK, {@code FALSE} otherwise
     */
    private boolean checkAccountSettings(@NotNull final Account account, @NotNull final String accountType,
                                         @NotNull AccountSettingsCallback callback) {
        logger.config("[checkAccountSettings] - begin");

        Bundle resultBundle;
        // Starts as the unspecified-error code so a missing result in the bundle counts as a
        // failure.
        int resultCode = EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError();
        String protocolVersion;

        final HostAuth hostAuth = account.mHostAuthRecv;

        final String clientCertAlias = hostAuth.mClientCertAlias;
        // The certificate grant is requested only for SSL connections that name a client
        // certificate, before validation, so the handshake can use the key.
        if (hostAuth.shouldUseSsl() && !TextUtils.isEmpty(clientCertAlias)) {
            setCertificateGrant(clientCertAlias, true);
        }

        notifyUser(String.format("Validating %s account ..", account.getDisplayName()));

        resultBundle = validateWithGenericMethod(account);

        // A bundle emptied by a validation exception yields the unspecified-error default here.
        resultCode = resultBundle.getInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());

        if (resultCode == EmailErrorCode.AUTHENTICATION_FAILED.getNativeError()) {
            // Retry using the email address as user name
            account.mHostAuthRecv.setUserName(account.getEmailAddress());
            account.mHostAuthSend.setUserName(account.getEmailAddress());
            resultBundle = validateWithGenericMethod(account);
            resultCode = resultBundle.getInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
            if (resultCode == EmailErrorCode.NO_ERROR.getNativeError()) {
                // If successful, save the new logins.
                setHostAuthLogin(account.mHostAuthRecv, account.getEmailAddress());
                setHostAuthLogin(account.mHostAuthSend, account.getEmailAddress());
            }
        }

        // Defaults to "2.5" when the validator reports no version.
        protocolVersion = resultBundle.getString("validate_protocol_version", "2.5");

        // The callback runs on the calling thread before this method returns, for success and
        // failure alike, so callers see its side effects already applied.
        callback.onAccountSettingsCompleted(account, accountType, resultCode, protocolVersion);
        logger.config("[checkAccountSettings] - end");

        return !EmailUtils.isFailureCode(resultCode);
    }

    private Bundle validateWithGenericMethod(@NotNull final Account account) {
        final Bundle resultBundle = new Bundle();
        try {
            // The protocol on the receive HostAuth chooses the validator: Exchange uses an EAS
            // client keyed by the device id, all other protocols use the IMAP/POP validator.
            final String protocol = account.mHostAuthRecv.mProtocol;
            if ("eas".equalsIgnoreCase(protocol)) {
                final EasSyncClient client = new EasSyncClient(context, account, getExchangeId());
                client.validateAccount(resultBundle);
            } else {
                new ImapPopAccountValidator().validateAccount(resultBundle);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed validating email account, err: ", e);
        } finally {
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            logger.log(Level.INFO, "Result of HostAuth validation: " + resultBundle);
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        }
        return resultBundle;
    }

    private void setHostAuthLogin(HostAuth hostAuth, String emailAddress) {
        ContentValues cv = new ContentValues();
        // Writes only the login column of the stored HostAuth row, leaving its other settings
        // untouched.
        cv.put("login", emailAddress);
        hostAuth.update(context, cv);
    }

    private void verifyAuthorityService(BaseEmailAccountInfo emailAccountInfo) {
        // Only Exchange accounts are checked; as a side effect, isServiceAvailable starts the
        // service when it finds the package.
        if (EmailUtils.isExchangeAccount(emailAccountInfo) && !isServiceAvailable("eas")) {
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            logger.log(Level.SEVERE, "[verifyAuthorityService] **** Underlying service not found - bailing out!!!");
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            throw new RuntimeException("Underlying service is not available!");
        }
    }

    protected void launchSetupActivity(BaseEmailAccountInfo emailAccountInfo) {
        Bundle bundle = new Bundle();
        // The full account info travels as a Parcelable extra, so BaseEmailAccountInfo must stay
        // Parcelable.
        bundle.putParcelable("accountInfo", emailAccountInfo);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getContext().getPackageName(), EmailSetupActivity.class.getName()));
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        logger.log(Level.FINE, "[launchSetupActivity] ++++++++++++++++++++++++++++++++++++++++++++++++++");
        logger.log(Level.INFO, "[launchSetupActivity] emailAccountInfo=" + emailAccountInfo.toString());
        logger.log(Level.FINE, "[launchSetupActivity] ++++++++++++++++++++++++++++++++++++++++++++++++++");
        getContext().startActivity(intent);
    }

    @Override
    public void deleteAccount(@NotNull final String nativeAccountId, @NotNull final String accountType) {
        logger.log(Level.FINE, "[deleteAccount] - begin");
        Optional<Account> accountOptional = findAccount(nativeAccountId);
        if (accountOptional.isPresent()) {
            Account account = accountOptional.get();
            // A negative id means the account row was never saved, so there is nothing to clear or
            // broadcast.
            if (account.mId >= 0) {
                clearAccountCredentials(account.mId, accountType);
                // Broadcast that the account deletion is complete
                Bundle bundle = EmailUtils.createResultBundle(account.getEmailAddress(), accountType, EmailErrorCode.NO_ERROR.getNativeError());
                EmailUtils.sendBundleBroadcast(context, bundle, "net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION");

                // Background processes are stopped only for Exchange accounts, after the broadcast
                // has been sent.
                if ("com.android.exchange".equals(accountType)) {
                    EmailUtils.killEmailBackgroundProcesses(context, accountType);
                }
            }
        }
        logger.log(Level.FINE, "[deleteAccount] - end");
    }

    @Override
    public String getExchangeId() throws IOException {
        String exchangeId;
        try {
            // Any failure falls back to an empty id instead of propagating, even though the
            // signature declares IOException.
            exchangeId = Device.getDeviceId(context);
        } catch (Exception e) {
            logger.log(Level.WARNING, "[getExchangeId] err: " + e);
            exchangeId = "";
        }
        return exchangeId;
    }

    protected Context getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Handler getHandler() {
        return handler;
    }

    int updateSecurityPolicy(long policyId, final BaseEmailAccountInfo emailAccountInfo) {
        int securityFlags = 0;
        if (EmailUtils.isExchangeAccount(emailAccountInfo)) {
            // Returns 0 for non-Exchange accounts; for Exchange the flags come from
            // EmailSecurityPolicyModify.
            securityFlags = new EmailSecurityPolicyModify(context, emailAccountInfo, logger).updatePolicy(policyId);
        }
        return securityFlags;
    }

    Optional<Account> findAccount(String accountNameOrId) {
        try {
            // Input counts as an address only if it contains "@" and passes validation; anything
            // else is parsed as a numeric row id, e.g. "42" finds row 42.
            boolean addressSearch = (accountNameOrId.contains("@")) && EmailUtils.isValidEmailAddress(accountNameOrId);
            Account account;
            if (addressSearch) {
                account = Account.restoreAccountWithAddress(context, accountNameOrId);
            } else {
                // A non-numeric, non-address value such as "bad@" makes parseLong throw, which is
                // caught below and yields absent.
                account = Account.restoreAccountWithId(context, Long.parseLong(accountNameOrId));
            }
            if (account != null) {
                return Optional.of(account);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed querying account, err=" + e);
        }
        // Reached both when the lookup returned null and after an exception.
        logger.log(Level.WARNING, String.format("[findAccount] Account {%s} not found!", accountNameOrId));
        return Optional.absent();
    }

    private void setHostAuthSettings(final BaseEmailAccountInfo accountInfo, final Account account) {
        logger.config("[setHostAuthSettings] - begin");

        // Both HostAuth objects are fetched or created on the account object before any fields are
        // filled in.
        HostAuth hostAuthRecv = account.getOrCreateHostAuthRecv(getContext());
        HostAuth hostAuthSend = account.getOrCreateHostAuthSend(getContext());

        if ((hostAuthRecv == null) || (hostAuthSend == null)) {
            throw new IllegalStateException("Failed to create HostAuth params!");
        } else {
            applyConnectionSettings(accountInfo, account, hostAuthRecv, hostAuthSend);
        }
        logger.config("[setHostAuthSettings] - end");
    }

    private void applyConnectionSettings(BaseEmailAccountInfo accountInfo, Account account, HostAuth hostAuthRecv, HostAuth hostAuthSend) {
        int flagsRecv;
        int flagsSend;

        if (EmailUtils.isExchangeAccount(accountInfo)) {
            final EasEmailAccountInfo emailAccountInfo = (EasEmailAccountInfo) accountInfo;

            // Exchange uses one flag set for both directions: no SSL gives 0; SSL gives SSL|TLS,
            // plus TRUST_ALL when all certs are accepted.
            flagsRecv = (!emailAccountInfo.useSecureSSL) ? 0 : (emailAccountInfo.acceptAllSslCerts)
                    ? HostAuth.FLAG_SSL | HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL : HostAuth.FLAG_SSL | HostAuth.FLAG_TLS;
            flagsSend = flagsRecv;
        } else {
            final PopImapEmailAccountInfo emailAccountInfo = (PopImapEmailAccountInfo) accountInfo;
            // POP/IMAP directions are independent: incoming SSL with plain outgoing gives FLAG_SSL
            // and 0.
            flagsRecv = (!emailAccountInfo.incomingUseSSL ? 0 : HostAuth.FLAG_SSL);
            flagsSend = (!emailAccountInfo.outgoingUseSSL ? 0 : HostAuth.FLAG_SSL);
        }

        updateHostAuthInfo(accountInfo, hostAuthRecv, true, flagsRecv);
        updateHostAuthInfo(accountInfo, hostAuthSend, false, flagsSend);

        // The filled HostAuth objects are attached to the account so later save or validation
        // reads them.
        account.mHostAuthRecv = hostAuthRecv;
        account.mHostAuthSend = hostAuthSend;
    }

    /**
     * Saves the account, updating it if it is already saved.
     *
     * @param context the context to use for access to the Provider
     * @param account The account to save
     */
    protected void saveAccount(final Context context, final Account account) {
        // A saved account gets a field update built by EmailUtils; an unsaved one is inserted,
        // which gives it its row id.
        if (account.isSaved()) {
            ContentValues cv = EmailUtils.buildAccountValues(account);
            account.update(context, cv);
        } else {
            account.save(context);
        }
    }

    void notifyUser(final CharSequence message) {
        // The cast means the message passed in must be a String even though the parameter is a
        // CharSequence.
        logger.log(Level.INFO, (String) message);
        // Toasts appear only in debuggable builds; release builds just log.
        final boolean debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debug) {
            // The toast is posted through the shared handler, not shown on the calling thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void clearAccountCredentials(final long accountId, final String accountType) {
        Account account = Account.restoreAccountWithId(context, accountId);
        // The lookup runs before the id check, but a negative id or a missing row stops the method
        // before anything is removed.
        if (accountId < 0 || account == null) {
            return;
        }
        String accountName = account.getEmailAddress();
        // The Android account is removed first, then the provider row, both keyed by the address
        // read from the stored account.
        removeAndroidAccount(accountName, accountType);
        deleteAccountRecord(accountId, accountName);
    }

    private void deleteAccountRecord(final long accountId, final String accountName) {
        Account account = Account.restoreAccountWithAddress(context, accountName);
        // Delete account if it still exists
        if (account != null && account.mId >= 0) {
            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
            context.getContentResolver().delete(uri, null, null);
        }
    }

    private void removeAndroidAccount(String accountName, String accountType) {
        // Blocks until the removal has finished
        try {
            final AccountManager accountManager = AccountManager.get(context);
            final android.accounts.Account acc = new android.accounts.Account(accountName, accountType);
            AccountManagerFuture<Boolean> accountManagerFuture = accountManager.removeAccount(acc, null, null);
            // getResult blocks the calling thread until removal finishes; any failure, including
            // cancellation, is logged and not rethrown.
            accountManagerFuture.getResult();
        } catch (Exception e) {
            logger.log(Level.WARNING, String.format("Abnormal behaviour while removing email account {%s}, err=%s", accountName, e));
        }
    }

    private boolean setCertificateGrant(final String certAlias, final boolean grant) {
        // Used for both granting and revoking access to the key alias.
        final BaseKeyChainService keyChainService = new ExchangeKeyChainService(context);

        notifyUser(String.format("%s cert {alias=%s} access to email ..", grant ? "Granting" : "Revoking", certAlias));

        boolean granted = false;
        try {
            // Throws NameNotFoundException when the Exchange package is missing, which leaves the
            // result false.
            final ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo("com.android.exchange", 0);
            Optional<IKeyChainService> serviceOptional = keyChainService.getService();
            if (serviceOptional.isPresent()) {
                IKeyChainService service = serviceOptional.get();
                // Access is changed for both the Exchange app uid and this app's own uid.
                service.setGrant(applicationInfo.uid, certAlias, grant);
                service.setGrant(getContext().getApplicationInfo().uid, certAlias, grant);
                keyChainService.releaseService();
            }

            // Becomes true whenever no exception was thrown, including the case where no KeyChain
            // service was obtained.
            granted = true;
        } catch (Exception e) {
            logger.log(Level.WARNING, String.format("Failed %s cert {alias=%s}, err=%s", grant ? "granting" : "revoking", certAlias, e));
        }
        return granted;
    }

    private Optional<Account> createAccountInternal(@NotNull BaseEmailAccountInfo accountInfo) {
        logger.config("[createAccountInternal] - begin");

        // Order matters: build the base account, let the subclass configure it, then fill the
        // HostAuths and save, so the save includes every layer.
        final Account account = new EmailAccountSetup(accountInfo, logger).buildAccount();
        configureAccount(account, accountInfo);

        try {
            setHostAuthSettings(accountInfo, account);
            saveAccount(getContext(), account);
        } catch (Exception ex) {
            logger.severe(String.format("Failed creating account{%s}, err=%s", accountInfo.emailAddress, ex));
            return Optional.absent();
        } finally {
            logger.config("[createAccountInternal] - end");
        }

        return Optional.of(account);
    }

    private void updateHostAuthInfo(BaseEmailAccountInfo accountInfo, HostAuth hostAuth, boolean incoming, int flags) {
        logger.config("[updateHostAuthInfo] - begin");
        // The same accountInfo type test as in applyConnectionSettings picks the branch, so the
        // casts match the info actually passed in.
        if (EmailUtils.isExchangeAccount(accountInfo)) {
            final EasEmailAccountInfo easAccountInfo = (EasEmailAccountInfo) accountInfo;
            updateEasHostAuth(hostAuth, flags, easAccountInfo);
        } else {
            final PopImapEmailAccountInfo popImapAccountInfo = (PopImapEmailAccountInfo) accountInfo;
            updateNonEasHostAuth(hostAuth, incoming, flags, popImapAccountInfo);
        }
        logger.config("[updateHostAuthInfo] - end");
    }

    private void updateNonEasHostAuth(final HostAuth hostAuth, final boolean incoming, final int flags, final PopImapEmailAccountInfo accountInfo) {
        // Subclass settings go first, so the protocol, login and connection set below overwrite
        // any of the same fields.
        applyPopImapSettings(hostAuth, accountInfo);

        if (incoming) {
            hostAuth.mProtocol = accountInfo.incomingProtocol;
            hostAuth.setLogin(accountInfo.emailAddress, accountInfo.password);
            hostAuth.setConnection(hostAuth.mProtocol, accountInfo.incomingHost, accountInfo.incomingPort, flags);
        } else {
            hostAuth.mProtocol = accountInfo.outgoingProtocol;
            // Outgoing login is set only when required; an empty outgoing user name falls back to
            // the incoming address and password.
            if (accountInfo.outgoingRequireLogin) {
                if (TextUtils.isEmpty(accountInfo.outgoingUserLogin)) {
                    hostAuth.setLogin(accountInfo.emailAddress, accountInfo.password);
                } else {
                    hostAuth.setLogin(accountInfo.outgoingUserLogin, accountInfo.outgoingUserPassword);
                }
            }
            hostAuth.setConnection(hostAuth.mProtocol, accountInfo.outgoingHost, accountInfo.outgoingPort, flags);
        }
        logger.log(Level.INFO, String.format("[updateNonEasHostAuth] hostAuth{incoming=%s}=%s", incoming, hostAuth.toString()));
    }

    private void updateEasHostAuth(final HostAuth hostAuth, int flags, final EasEmailAccountInfo accountInfo) {
        logger.config("[updateEasHostAuth] >>> dump info: accountInfo=" + accountInfo);

        hostAuth.mProtocol = "eas";
        hostAuth.mDomain = accountInfo.domain;
        hostAuth.mLogin = accountInfo.domain + '\\' + accountInfo.userName;
        hostAuth.mPassword = accountInfo.password;

        // The subclass hook runs before setConnection, so the protocol, address, port and flags
        // set below take precedence.
        applyEasSettings(hostAuth, accountInfo);
        // TRUST_ALL is cleared first and added back only when SSL or TLS is on; with flags 0 and
        // acceptAll true, the connection stays on port 80 without TRUST_ALL.
        flags &= ~HostAuth.FLAG_TRUST_ALL;

        final boolean useSsl = ((flags & HostAuth.FLAG_SSL) != 0) || ((flags & HostAuth.FLAG_TLS) != 0);
        if (useSsl && accountInfo.acceptAllSslCerts) {
            flags |= HostAuth.FLAG_TRUST_ALL;
        }
        // The port is fixed by the SSL choice, 443 or 80; any port in the account info is not used
        // here.
        hostAuth.setConnection(hostAuth.mProtocol, accountInfo.serverAddress, (useSsl) ? 443 : 80, flags, accountInfo.clientCertAlias);
        logger.log(Level.INFO, String.format("[updateEasHostAuth] hostAuth=%s", hostAuth.toString()));
    }

    /**
     * Called from updateEasHostAuth after the domain, login and password are set and before the
     * connection is applied.
     */
    protected abstract void applyEasSettings(HostAuth hostAuth, EasEmailAccountInfo accountInfo);

    /**
     * Called first in updateNonEasHostAuth for both incoming and outgoing HostAuths.
     */
    protected abstract void applyPopImapSettings(HostAuth hostAuth, PopImapEmailAccountInfo emailAccountInfo);

    /**
     * Called on the freshly built account before the HostAuths are filled and the account is
     * saved.
     */
    protected abstract void configureAccount(Account account, BaseEmailAccountInfo emailAccountInfo);

    private void ensureEasDeviceAdmin(@NotNull Account validatedAccount, int resultError, String protocolVersion) {
        Optional<ComponentName> deviceAdminOptional = EmailUtils.findDeviceAdminReceiver(context, "com.android.email");
        if (deviceAdminOptional.isPresent()) {
            final ComponentName deviceAdmin = deviceAdminOptional.get();

            final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if ("eas".equals(validatedAccount.mHostAuthRecv.mProtocol)) {
                // Device admin is requested when the server demands security policies or the
                // client's admin receiver is not active, and the account flag is cleared
                // afterwards.
                if (resultError == EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError() || !dpm.isAdminActive(deviceAdmin)) {
                    EmailUtils.requestDeviceAdmin(getContext(), deviceAdmin, true);
                    clearAccountFlag(validatedAccount);
                } else {
                    logger.log(Level.INFO, "Email app is already device admin!");
                }
            }
        }

        // The protocol version is stored for any validated Exchange account, whether or not a
        // device admin receiver was found.
        if ("eas".equals(validatedAccount.mHostAuthRecv.mProtocol) && !TextUtils.isEmpty(protocolVersion)) {
            updateProtocolVersion(validatedAccount, protocolVersion);
        }
    }

    /**
     * Updates the accounts protocol version and initializes its flags
     *
     * @param validatedAccount the {@link Account} to be updated
     * @param protocolVersion  the version to be set
     */
    private void updateProtocolVersion(@NotNull Account validatedAccount, @NotNull String protocolVersion) {
        int flags = validatedAccount.mFlags;

        // Extra bits are added only when bit 0x1000 is already set; the flags and version are
        // written in every case.
        if ((flags & 0x1000) != 0) {
            flags |= 0x1800;

            // Protocol version 12.0 or later gets an additional flag
            if (Eas.getProtocolVersionDouble(protocolVersion) >= 12.0) {
                flags |= 0x80;
            }
        }
        ContentValues values = new ContentValues();
        values.put("flags", flags);
        values.put("protocolVersion", protocolVersion);
        validatedAccount.update(context, values);
    }

    private void clearAccountFlag(Account validatedAccount) {
        ContentValues values = new ContentValues();
        // Clears the bit in memory and in the provider so both stay consistent.
        validatedAccount.mFlags &= ~0x20;
        values.put("flags", validatedAccount.mFlags);
        validatedAccount.update(getContext(), values);
    }

    private void startProtocolService(final String protocol) {
        // Each start is posted and guarded, so a failing service start is only logged and never
        // reaches the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("eas".equals(protocol)) {
                        startExchangeService();
                    } else if ("imap".equals(protocol)) {
                        startImapService();
                    } else if ("pop3".equals(protocol) || "pop".equals(protocol)) {
                        startPop3Service();
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING, String.format("Error starting email service {protocol=%s}, err=%s", protocol, e));
                }
            }
        });
    }

    private void startPop3Service() {
        Intent intent = new Intent();
        // The service is always addressed by an explicit component, on every API level.
        intent.setComponent(new ComponentName("com.android.email", "com.android.email.service.Pop3Service"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    private void startImapService() {
        Intent intent = new Intent("com.android.email.IMAP_INTENT");
        // From Lollipop on, implicit service intents are not allowed, so the IMAP intent is made
        // explicit there.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            intent.setComponent(new ComponentName("com.android.email", "com.android.email.service.ImapService"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startService(intent);
    }

    private void startExchangeService() {
        Intent intent = new Intent("com.android.email.EXCHANGE_INTENT");
        // From Lollipop on, setting the package makes the implicit action intent explicit enough
        // to start.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            intent.setPackage("com.android.exchange");
        }
        context.startService(intent);
    }

    private boolean isServiceAvailable(final String serviceNameOrProtocol) {
        boolean serviceFound = false;
        PackageManager pm = getContext().getPackageManager();
        try {
            String servicePkg;
            // Only "eas" maps to the Exchange package; every other value checks the main email
            // package.
            if ("eas".equals(serviceNameOrProtocol)) {
                servicePkg = "com.android.exchange";
            } else {
                servicePkg = "com.android.email";
            }
            PackageInfo packageInfo = pm.getPackageInfo(servicePkg, 0);
            serviceFound = (packageInfo != null);
            if (serviceFound) {
                // Finding the package also queues a start of that protocol's service.
                startProtocolService(serviceNameOrProtocol);
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.log(Level.WARNING, "Error checking email service availability, err=" + e);
        }

        return serviceFound;
    }

    /**
     * Receives the outcome of checkAccountSettings, letting creation and certificate updates share
     * one validation routine.
     */
    private interface AccountSettingsCallback {
        void onAccountSettingsCompleted(final Account validatedAccount, final String accountType, int resultCode, String protocolVersion);
    }

    private class CreateAccountCallback implements AccountSettingsCallback {
        /**
         * Kept so the outcome handling can use the requested address, type and display name rather
         * than the validated account.
         */
        private final BaseEmailAccountInfo accountInfo;

        CreateAccountCallback(final BaseEmailAccountInfo emailAccountInfo) {
            this.accountInfo = emailAccountInfo;
        }

        @Override
        public void onAccountSettingsCompleted(final Account validatedAccount, final String accountType, int resultCode, final String protocolVersion) {
            handleCreateResult(validatedAccount, resultCode, protocolVersion);
        }

        private void handleCreateResult(final Account validatedAccount, int resultCode, final String protocolVersion) {
            // On failure the account is rolled back through clearAccountCredentials, which removes
            // the Android account and deletes the provider row, and the error code is broadcast.
            if (EmailUtils.isFailureCode(resultCode)) {
                notifyUser("Failed creating email account " + accountInfo.emailAddress);

                clearAccountCredentials(validatedAccount.mId, accountInfo.accountType);
                // Broadcast that the account creation is complete
                Bundle bundle = EmailUtils.createResultBundle(accountInfo.emailAddress, accountInfo.accountType, resultCode);
                EmailUtils.sendBundleBroadcast(getContext(), bundle, "net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION");
            } else {
                notifyUser("Account validation successful ...");

                // Device admin and protocol version are handled before the setup activity opens.
                ensureEasDeviceAdmin(validatedAccount, resultCode, protocolVersion);

                notifyUser(String.format("Continuing %s account creation ..", accountInfo.displayName));
                launchSetupActivity(accountInfo);
            }
        }
    }

    private class ClientCertCallback implements AccountSettingsCallback {
        @Override
        public void onAccountSettingsCompleted(final Account validatedAccount, final String accountType, int resultCode, final String protocolVersion) {
            // On failure nothing is persisted; the in-memory HostAuths keep the new alias but the
            // stored rows keep the old one.
            if (EmailUtils.isFailureCode(resultCode)) {
                notifyUser("Failed updating email account " + validatedAccount.getEmailAddress() + " using the new client certificate");
                Bundle bundle = EmailUtils.createResultBundle(validatedAccount.getEmailAddress(), accountType, resultCode);
                EmailUtils.sendBundleBroadcast(getContext(), bundle, "net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION");
            } else {
                // On success the new alias is written to the stored receive and send HostAuth
                // rows.
                updateCertAlias(validatedAccount.mHostAuthRecv);
                updateCertAlias(validatedAccount.mHostAuthSend);
            }
        }

        private void updateCertAlias(HostAuth hostAuth) {
            ContentValues cv = new ContentValues();
            cv.put("certAlias", hostAuth.mClientCertAlias);
            hostAuth.update(getContext(), cv);
        }
    }

    /**
     * Concrete KeyChain service client used by setCertificateGrant; it adds no behavior of its
     * own.
     */
    private static final class ExchangeKeyChainService extends BaseKeyChainService {
        ExchangeKeyChainService(@NotNull Context context) {
            super(context);
        }
    }

    private class EmailBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION".equals(intent.getAction())) {
                // The bundle and its keys are all named after the action string plus a suffix.
                Bundle bundle = intent.getBundleExtra(intent.getAction() + ".bundle");
                // Only successful Exchange creations trigger the launch; failure broadcasts such
                // as the one sent by CreateAccountCallback are ignored.
                if (bundle != null && "com.android.exchange".equals(bundle.getString(intent.getAction() + ".type"))
                        && !EmailUtils.isFailureCode(bundle.getInt(intent.getAction() + ".result"))) {
                    // After an Exchange account was created successfully, launch the email app.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logger.log(Level.INFO, ">>> Starting email application ...");
                            // Runs 6000 ms after the broadcast, using the receiver's context to
                            // start the email app's launch intent.
                            context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.android.email"));
                        }
                    }, 6000);
                }
            }
        }
    }
}
