/*
 * Tests Exchange account set-up against a local ActiveSyncServer. That server accepts one login
 * and password and offers a list of protocol versions and folders. Each test builds its server
 * first, because info() copies `server.address()` into the account description. stopServer()
 * closes the server after each test. The tests cover a successful create with device-admin
 * activation and the set-up activity, a refused password, a missing Exchange package, and updates
 * that switch client certificates. Results are read back from the email provider and from the
 * latest broadcast of each action.
 */
package net.quaritor.mobicontrol.enterprise.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import activesync.ActiveSyncServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.quaritor.mobicontrol.enterprise.EnterpriseHosts;
import net.quaritor.mobicontrol.enterprise.IEnterpriseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePolicyHost.class)
public class ExchangeAccountsTest {
    /**
     * Account type for every EAS account here, and the package that is deleted in the refusal
     * test.
     */
    private static final String EXCHANGE = "com.android.exchange";
    /**
     * Email provider base; row() and folders() append account, hostauth, policy or mailbox to it.
     */
    private static final String PROVIDER = "content://com.android.email.provider/";

    private Application app;
    private IEnterpriseService service;
    private ActiveSyncServer server;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EnterpriseHosts.install();
        service = EnterpriseHosts.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void createsAnAccountThatTheServerValidates() throws Exception {
        // The login the server expects is the domain, a backslash and the user name from info().
        // Although 16.1 is offered, the stored version is checked to be 14.1.
        server = new ActiveSyncServer(ServerSocketFactory.getDefault(), "CORP\\alice", "secret", "2.5,12.0,14.1,16.1", "Inbox");

        assertTrue(service.setEASEmailAccount(info(false, null)));
        ContentValues account = row("account", "emailAddress=?", "alice@example.com");
        assertEquals("14.1", account.getAsString("protocolVersion"));
        ContentValues incoming = row("hostauth", "_id=?", account.getAsString("hostAuthKeyRecv"));
        assertEquals("eas", incoming.getAsString("protocol"));
        assertEquals("CORP\\alice", incoming.getAsString("login"));
        // The incoming host auth keeps the same address that info() took from the server.
        assertEquals(server.address(), incoming.getAsString("address"));
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        // Creating an EAS account must make the email app's DeviceAdmin component an active admin,
        // without any user prompt.
        assertTrue(policy.isAdminActive(new ComponentName("com.android.email", "com.android.email.DeviceAdmin")));

        // Follows the same set-up activity and chooser handshake as the POP/IMAP test before the
        // create result is read.
        Activity setUp = Robolectric.buildActivity(EmailSetupActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        ShadowActivity shadowSetUp = shadowOf(setUp);
        while (shadowSetUp.peekNextStartedActivityForResult() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowSetUp.receiveResult(shadowSetUp.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(EmailErrorCode.NO_ERROR.getNativeError(), createResult());
    }

    @Test
    public void dropsAnAccountThatTheServerRefuses() throws Exception {
        // The server expects "other" while info() sends "secret", so validation fails. No account
        // row may remain, and the broadcast carries AUTHENTICATION_FAILED.
        server = new ActiveSyncServer(ServerSocketFactory.getDefault(), "CORP\\alice", "other", "14.1", "Inbox");

        assertFalse(service.setEASEmailAccount(info(false, null)));
        assertEquals(0, service.getEmailAccountsSize());
        assertEquals(EmailErrorCode.AUTHENTICATION_FAILED.getNativeError(), createResult());
    }

    @Test
    public void refusesAnAccountWithoutTheExchangeApp() throws Exception {
        server = new ActiveSyncServer(ServerSocketFactory.getDefault(), "CORP\\alice", "secret", "14.1", "Inbox");
        // With the Exchange package gone, the call must throw a RuntimeException and leave no
        // account behind.
        shadowOf(app.getPackageManager()).deletePackage(EXCHANGE);

        try {
            service.setEASEmailAccount(info(false, null));
            fail("created without the Exchange app");
        } catch (RuntimeException expected) {
        }
        assertEquals(0, service.getEmailAccountsSize());
    }

    @Test
    public void revalidatesAndSyncsFoldersForANewClientCertificateAfterAGmailAccount() throws Exception {
        // The PKCS12 file gives the server its TLS identity, with "secret" unlocking both the
        // keystore and the key. The same file is installed below as the client certificate.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        java.security.KeyStore identity = java.security.KeyStore.getInstance("PKCS12");
        identity.load(open(), "secret".toCharArray());
        keys.init(identity, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source make the context use the platform defaults.
        tls.init(keys.getKeyManagers(), null, null);
        // This server offers other versions (12.1 and 14.0) and two folders, which the folder
        // checks below expect.
        server = new ActiveSyncServer(tls.getServerSocketFactory(), "CORP\\alice", "secret", "12.1,14.0", "Inbox", "Projects");
        try (InputStream p12 = open()) {
            assertTrue(service.installCertificate("PKCS12", p12.readAllBytes(), "secret", "client"));
        }
        // First creation uses SSL with accept-all and no client certificate alias.
        assertTrue(service.setEASEmailAccount(info(true, null)));
        PopImapEmailAccountInfo gmail = new PopImapEmailAccountInfo();
        gmail.accountType = "com.android.email";
        gmail.emailAddress = "carol@gmail.com";
        gmail.password = "secret";
        gmail.incomingProtocol = "imap";
        gmail.incomingHost = "imap.gmail.com";
        gmail.outgoingProtocol = "smtp";
        gmail.outgoingHost = "smtp.gmail.com";
        // A Gmail POP/IMAP account is created between the EAS calls, so the following update must
        // still find the Exchange account.
        assertTrue(service.setPOPIMAPEmailAccount(gmail));

        EasEmailAccountInfo changed = info(true, "client");
        changed.isAllowedHtml = false;
        changed.maxAttachmentSize = 2048;
        changed.maxCalenderLookback = 3;
        // Same address, so this takes the modify path: it sets the "client" alias and three policy
        // values.
        assertTrue(service.setEASEmailAccount(changed));

        ContentValues account = row("account", "emailAddress=?", "alice@example.com");
        assertEquals("client", row("hostauth", "_id=?", account.getAsString("hostAuthKeyRecv")).getAsString("certAlias"));
        // Folders come back ordered by serverId, so Inbox precedes Projects.
        assertEquals(Arrays.asList("Inbox", "Projects"), folders(account));
        assertEquals("1", account.getAsString("syncKey"));
        ContentValues policy = row("policy", "_id=?", account.getAsString("policyKey"));
        // isAllowedHtml=false is stored inverted as dontAllowHtml=1.
        assertEquals(Integer.valueOf(1), policy.getAsInteger("dontAllowHtml"));
        assertEquals(Integer.valueOf(2048), policy.getAsInteger("maxAttachmentSize"));
        assertEquals(Integer.valueOf(3), policy.getAsInteger("maxCalendarLookback"));
        assertEquals(EmailErrorCode.NO_ERROR.getNativeError(), lastResult(BaseEmailAccountInfo.ACTION_EMAIL_MODIFY));

        // Installs the same file again under a second alias. Switching to it must keep the folders
        // and raise the sync key from "1" to "2".
        try (InputStream p12 = open()) {
            assertTrue(service.installCertificate("PKCS12", p12.readAllBytes(), "secret", "second"));
        }
        assertTrue(service.setEASEmailAccount(info(true, "second")));
        assertEquals(Arrays.asList("Inbox", "Projects"), folders(account));
        assertEquals("2", row("account", "emailAddress=?", "alice@example.com").getAsString("syncKey"));
    }

    /**
     * useSecureSSL and acceptAllSslCerts both follow `ssl`, and serverAddress is read from the
     * current server, so a server must exist before this is called.
     */
    private EasEmailAccountInfo info(boolean ssl, String clientCertAlias) {
        EasEmailAccountInfo info = new EasEmailAccountInfo();
        info.accountType = EXCHANGE;
        info.emailAddress = "alice@example.com";
        info.displayName = "Alice";
        info.serverAddress = server.address();
        info.domain = "CORP";
        info.userName = "alice";
        info.password = "secret";
        info.useSecureSSL = ssl;
        info.acceptAllSslCerts = ssl;
        info.clientCertAlias = clientCertAlias;
        info.isAllowedHtml = true;
        info.isAllowedAttachments = true;
        return info;
    }

    /**
     * Each call opens a new classpath stream, which the caller must close.
     */
    private static InputStream open() {
        return ExchangeAccountsTest.class.getResourceAsStream("/certs/client.p12");
    }

    /**
     * Collects the display names of the account's mailbox rows, ordered by serverId.
     */
    private List<String> folders(ContentValues account) {
        List<String> folders = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(PROVIDER + "mailbox"), new String[]{"displayName"},
                "accountKey=?", new String[]{account.getAsString("_id")}, "serverId")) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    /**
     * Queries a table under PROVIDER, fails the assertion on no match and returns the first row.
     */
    private ContentValues row(String table, String selection, String... args) {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(PROVIDER + table), null, selection, args, null)) {
            assertTrue(cursor.moveToFirst());
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        }
    }

    private int createResult() {
        return lastResult(BaseEmailAccountInfo.ACTION_EMAIL_CREATE);
    }

    /**
     * Unlike the POP/IMAP helper, this matches the action alone, not an address, and takes the
     * newest such broadcast. It throws AssertionError when none was sent.
     */
    private int lastResult(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                Bundle bundle = sent.get(i).getBundleExtra(action + ".bundle");
                return bundle.getInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT);
            }
        }
        throw new AssertionError("no " + action);
    }
}
