/*
 * Drives the enterprise service's POP/IMAP email calls and checks their effects in the email
 * content providers, AccountManager and broadcasts. bind() installs the test hosts and starts the
 * service before each test. Each test creates accounts from info(), whose accounts differ only in
 * address, protocol and SSL. It reads the stored rows back with row() and finds the outcome codes
 * with result(). The tests cover create and modify, lookup by address or id, delete, Gmail
 * addresses that go to a separate provider, the device Exchange id, and malformed addresses that
 * must change nothing.
 */
package net.quaritor.mobicontrol.enterprise.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.HostAuth;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.EnterpriseHosts;
import net.quaritor.mobicontrol.enterprise.IEnterpriseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountsTest {
    /**
     * Account type passed to every service call and used for the system accounts in the delete
     * test.
     */
    private static final String EMAIL = "com.android.email";
    /**
     * Base URI of the Gmail provider; table paths such as /account, /hostauth and /credential are
     * appended to it.
     */
    private static final String GMAIL = "content://com.google.android.gm.email.provider";
    /**
     * Account table of the email provider; rows are looked up by their emailAddress column.
     */
    private static final Uri ACCOUNTS = Uri.parse("content://com.android.email.provider/account");

    private Application app;
    private IEnterpriseService service;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Hosts are installed before start(), which returns the service interface used by every
        // test.
        EnterpriseHosts.install();
        service = EnterpriseHosts.start();
    }

    @Test
    public void createsImapAndPop3AccountsAndReportsTheSetUp() throws Exception {
        // A true return only reports that the service accepted the account; the following lines
        // check what it actually stored.
        assertTrue(service.setPOPIMAPEmailAccount(info("alice@example.com", "imap", true)));

        ContentValues account = row(ACCOUNTS, "emailAddress=?", "alice@example.com");
        assertEquals("Alice", account.getAsString("displayName"));
        assertEquals("Alice Sender", account.getAsString("senderName"));
        assertEquals("Regards", account.getAsString("signature"));
        assertEquals(Integer.valueOf(15), account.getAsInteger("syncInterval"));
        assertEquals(Integer.valueOf(7), account.getAsInteger("syncLookback"));
        // hostAuthKeyRecv holds the id of the incoming host-auth row; hostAuth() turns it into a
        // row URI, and a null selection takes that row.
        ContentValues incoming = row(hostAuth(account.getAsLong("hostAuthKeyRecv")), null);
        assertEquals("imap", incoming.getAsString("protocol"));
        assertEquals("mail.example.com", incoming.getAsString("address"));
        assertEquals(Integer.valueOf(993), incoming.getAsInteger("port"));
        assertEquals("alice@example.com", incoming.getAsString("login"));
        assertEquals("secret", incoming.getAsString("password"));
        // SSL, with the server's certificate checked (no trust-all flag)
        assertEquals(HostAuth.FLAG_SSL, incoming.getAsInteger("flags") & (HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL));
        ContentValues outgoing = row(hostAuth(account.getAsLong("hostAuthKeySend")), null);
        assertEquals("smtp", outgoing.getAsString("protocol"));
        assertEquals("smtp.example.com", outgoing.getAsString("address"));
        assertEquals(Integer.valueOf(587), outgoing.getAsInteger("port"));

        // the set-up activity asks the account chooser, and its result is broadcast
        Intent setUp = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(EmailSetupActivity.class, setUp).create().get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Runs queued main-thread work until the activity starts its for-result chooser. The loop
        // has no round limit.
        while (shadowActivity.peekNextStartedActivityForResult() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Answers the chooser with RESULT_OK and an empty intent, after which the activity
        // broadcasts the create result checked next.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(EmailErrorCode.NO_ERROR.getNativeError(), result(BaseEmailAccountInfo.ACTION_EMAIL_CREATE, "alice@example.com"));

        assertTrue(service.setPOPIMAPEmailAccount(info("bob@example.com", "pop3", false)));
        ContentValues pop3 = row(hostAuth(row(ACCOUNTS, "emailAddress=?", "bob@example.com").getAsLong("hostAuthKeyRecv")), null);
        assertEquals("pop3", pop3.getAsString("protocol"));
        // The ssl=false variant uses port 110 with incomingUseSSL false, and the lowest bit of the
        // stored flags must be clear.
        assertEquals(0, pop3.getAsInteger("flags") & 1);
    }

    @Test
    public void modifiesAnExistingAccount() throws Exception {
        // Creates the account first, so the second call with the same address takes the modify
        // path.
        service.setPOPIMAPEmailAccount(info("alice@example.com", "imap", true));
        PopImapEmailAccountInfo changed = info("alice@example.com", "imap", true);
        changed.displayName = "Alice W.";
        changed.senderName = "A. W.";
        changed.signature = "Best";
        changed.syncInterval = 60;
        changed.syncLookback = 14;

        assertTrue(service.setPOPIMAPEmailAccount(changed));
        ContentValues account = row(ACCOUNTS, "emailAddress=?", "alice@example.com");
        assertEquals("Alice W.", account.getAsString("displayName"));
        assertEquals("A. W.", account.getAsString("senderName"));
        assertEquals("Best", account.getAsString("signature"));
        assertEquals(Integer.valueOf(60), account.getAsInteger("syncInterval"));
        assertEquals(Integer.valueOf(14), account.getAsInteger("syncLookback"));
        // A count of 1 shows the second call updated the row instead of adding a second one.
        assertEquals(1, service.getEmailAccountsSize());
        assertEquals(EmailErrorCode.NO_ERROR.getNativeError(), result(BaseEmailAccountInfo.ACTION_EMAIL_MODIFY, "alice@example.com"));
    }

    @Test
    public void findsAndCountsAccounts() throws Exception {
        service.setPOPIMAPEmailAccount(info("alice@example.com", "imap", true));
        service.setPOPIMAPEmailAccount(info("bob@example.com", "pop3", false));

        assertTrue(service.isAccountAvailable("alice@example.com", EMAIL));
        assertTrue(service.isAccountAvailable("bob@example.com", EMAIL));
        assertFalse(service.isAccountAvailable("carol@example.com", EMAIL));
        assertEquals(2, service.getEmailAccountsSize());
        long bob = service.getEmailAccountId("bob@example.com");
        assertEquals((long) row(ACCOUNTS, "emailAddress=?", "bob@example.com").getAsLong("_id"), bob);
        // isAccountAvailable also accepts the numeric row id as a string, not only the address.
        assertTrue(service.isAccountAvailable(String.valueOf(bob), EMAIL));
        // An unknown address gives -1, not an exception.
        assertEquals(-1, service.getEmailAccountId("carol@example.com"));
    }

    @Test
    public void deletesAccountsByAddressAndById() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        // Each address is both stored through the service and added as a system account, so
        // deletion can be checked in the provider and in AccountManager.
        for (String address : new String[]{"alice@example.com", "bob@example.com"}) {
            service.setPOPIMAPEmailAccount(info(address, "imap", true));
            shadowOf(accounts).addAccount(new Account(address, EMAIL));
        }

        service.deleteEmailAccount("alice@example.com", EMAIL);
        assertFalse(service.isAccountAvailable("alice@example.com", EMAIL));
        assertEquals(EmailErrorCode.NO_ERROR.getNativeError(), result(BaseEmailAccountInfo.ACTION_EMAIL_DELETE, "alice@example.com"));

        // Deletes by the account's id string instead of by address.
        service.deleteEmailAccount(String.valueOf(service.getEmailAccountId("bob@example.com")), EMAIL);
        assertEquals(0, service.getEmailAccountsSize());
        // No system accounts of this type remain, so deleting removed them as well as the provider
        // rows.
        assertEquals(0, accounts.getAccountsByType(EMAIL).length);
    }

    @Test
    public void keepsGmailAddressesInTheGmailProvider() throws Exception {
        assertTrue(service.setPOPIMAPEmailAccount(info("carol@gmail.com", "imap", true)));

        assertTrue(service.isAccountAvailable("carol@gmail.com", EMAIL));
        assertNotNull(row(Uri.parse("content://com.google.android.gm.email.provider/account"), "emailAddress=?", "carol@gmail.com"));
        // The Gmail account is found by isAccountAvailable but is not counted, because the count
        // covers only the email provider's accounts.
        assertEquals(0, service.getEmailAccountsSize());

        // a host auth's credential is copied into the Gmail provider with it
        com.android.emailcommon.provider.Account account = new com.android.emailcommon.provider.Account();
        account.mEmailAddress = "dave@gmail.com";
        account.mHostAuthRecv = new HostAuth();
        account.mHostAuthSend = new HostAuth();
        account.mHostAuthRecv.mCredential = new Credential();
        account.mHostAuthRecv.mCredential.mAccessToken = "token";
        new LegacyGmailAccount(account).save(app);
        // Follows the keys account → hostauth → credential through the Gmail provider to reach the
        // copied access token.
        long recv = row(Uri.parse(GMAIL + "/account"), "emailAddress=?", "dave@gmail.com").getAsLong("hostAuthKeyRecv");
        long credential = row(Uri.parse(GMAIL + "/hostauth/" + recv), null).getAsLong("credentialKey");
        assertEquals("token", row(Uri.parse(GMAIL + "/credential/" + credential), null).getAsString("accessToken"));
    }

    @Test
    public void keepsTheDeviceExchangeId() throws Exception {
        // Two calls must return the same non-empty id, so the id is kept rather than made anew
        // each time.
        String id = service.getDeviceExchangeId();
        assertFalse(id.isEmpty());
        assertEquals(id, service.getDeviceExchangeId());
    }

    @Test
    public void findsAndChangesNothingForAnInvalidAddress() throws Exception {
        service.setPOPIMAPEmailAccount(info("alice@example.com", "imap", true));
        // Counted after the account is created, so any broadcast from the calls below would raise
        // the total.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        // "alice@" has no domain part. It must neither match nor delete the existing account, and
        // no result broadcast may follow.
        assertFalse(service.isAccountAvailable("alice@", EMAIL));
        service.deleteEmailAccount("alice@", EMAIL);
        assertEquals(1, service.getEmailAccountsSize());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Port is 993 with SSL and 110 without; every other field is fixed, so each account gets the
     * display name "Alice" whatever its address.
     */
    private static PopImapEmailAccountInfo info(String address, String protocol, boolean ssl) {
        PopImapEmailAccountInfo info = new PopImapEmailAccountInfo();
        info.accountType = EMAIL;
        info.emailAddress = address;
        info.password = "secret";
        info.displayName = "Alice";
        info.senderName = "Alice Sender";
        info.signature = "Regards";
        info.syncInterval = 15;
        info.syncLookback = 7;
        info.incomingProtocol = protocol;
        info.incomingHost = "mail.example.com";
        info.incomingPort = ssl ? 993 : 110;
        info.incomingUseSSL = ssl;
        info.outgoingProtocol = "smtp";
        info.outgoingHost = "smtp.example.com";
        info.outgoingPort = 587;
        info.outgoingRequireLogin = true;
        return info;
    }

    /**
     * Row URI of one host-auth record in the email provider, by id.
     */
    private static Uri hostAuth(long id) {
        return Uri.parse("content://com.android.email.provider/hostauth/" + id);
    }

    /**
     * Fails the assertion when nothing matches, and otherwise returns only the first matching row.
     * A null selection comes with an empty argument array.
     */
    private ContentValues row(Uri uri, String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, selection, args, null)) {
            assertTrue(cursor.moveToFirst());
            ContentValues values = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    /**
     * The result code of the last broadcast of the action for the address.
     */
    private int result(String action, String address) {
        // Scans from the newest broadcast backwards, so a later create or modify for the same
        // address wins. The && in the test reads the bundle only after the action has matched.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            Bundle bundle = sent.get(i).getBundleExtra(action + ".bundle");
            if (action.equals(sent.get(i).getAction()) && address.equals(bundle.getString(BaseEmailAccountInfo.EXTRA_CONFIG_EMAIL))) {
                return bundle.getInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT);
            }
        }
        // Fails the test when no broadcast of that action names the address.
        throw new AssertionError("no " + action + " for " + address);
    }
}
