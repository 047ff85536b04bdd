package net.quaritor.mobicontrol.mdmproxy.motorola;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotorolaVendorServicesTest {
    private Application app;

    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        MotorolaHosts.install();
    }

    @Test
    public void installsListsDescribesAndRemovesCertificates() throws Exception {
        MotorolaCertInstallerProxy certs = new MotorolaCertInstallerProxy(app);
        byte[] ca = read("ca.pem");
        // This puts the CA only in TRUSTED_STORE; KEY_STORE stays empty until the JKS import.
        assertTrue(certs.installCACertificate("ca", ca, MotorolaCertInstallerProxy.TRUSTED_STORE));
        assertEquals(1, certs.installClientCertificatesFromKeyStore(read("client.p12"), "secret", "PKCS12"));
        // A wrong store password returns 0 rather than throwing, so only the import above adds a
        // client certificate.
        assertEquals(0, certs.installClientCertificatesFromKeyStore(read("client.p12"), "wrong", "PKCS12"));
        assertEquals(Collections.singletonList("ca"), certs.getCACertificateList(MotorolaCertInstallerProxy.TRUSTED_STORE));
        assertTrue(certs.getCACertificateList(MotorolaCertInstallerProxy.KEY_STORE).isEmpty());
        // caKeyStore holds two trusted entries, so the count is 2. The list order is not fixed,
        // which is why the test compares sets.
        assertEquals(2, certs.installCACertificatesFromKeyStore(caKeyStore(), "secret", MotorolaCertInstallerProxy.KEY_STORE, "JKS"));
        assertEquals(new HashSet<>(Arrays.asList("ca", "client")), new HashSet<>(certs.getCACertificateList(MotorolaCertInstallerProxy.KEY_STORE)));
        assertEquals(Collections.singletonList("client"), certs.getClientCertificateList());
        // getCACertificateInfo returns the DER encoding, which is compared with the PEM fixture as
        // CertificateFactory parses it.
        assertArrayEquals(CertificateFactory.getInstance("X.509").generateCertificate(open("ca.pem")).getEncoded(),
                certs.getCACertificateInfo("ca", MotorolaCertInstallerProxy.TRUSTED_STORE));

        assertTrue(certs.removeCACertificate("ca", MotorolaCertInstallerProxy.TRUSTED_STORE));
        // Removing an alias that is already gone returns false.
        assertFalse(certs.removeCACertificate("ca", MotorolaCertInstallerProxy.TRUSTED_STORE));
        assertTrue(certs.setAndroidKeyStorePassword("store password"));
        assertFalse(certs.unlockAndroidKeyStore("wrong"));
        assertTrue(certs.unlockAndroidKeyStore("store password"));
        // Resetting KEY_STORE also drops the client certificates and the store password, so the
        // old password no longer unlocks it.
        assertTrue(certs.resetFactoryDefault(MotorolaCertInstallerProxy.KEY_STORE));
        assertTrue(certs.getClientCertificateList().isEmpty());
        assertFalse(certs.unlockAndroidKeyStore("store password"));
    }

    @Test
    public void keepsKeysEncryptedFileSystemsAndTheSdCardEncryption() throws Exception {
        MotorolaSecureStorageProxy storage = new MotorolaSecureStorageProxy(app);
        // Creating the EFS fails while key k1 is not yet installed and succeeds once it is.
        assertFalse(storage.createEfs("/data/secure", "efs", "k1", "/mnt/secure", true, 1024));
        assertTrue(storage.installEncryptKey("k1", "secret key"));
        assertTrue(storage.createEfs("/data/secure", "efs", "k1", "/mnt/secure", true, 1024));
        List<Bundle> efsList = storage.getEfsList("efs");
        assertEquals(1, efsList.size());
        // Each EFS bundle keeps its path under "name", as each key bundle below keeps its key
        // name.
        assertEquals("/data/secure", efsList.get(0).getString("name"));
        // A newly created EFS reports mounted until unmountEfs is called.
        assertTrue(storage.checkEfsMountStatus("/data/secure", "efs"));
        assertTrue(storage.unmountEfs("/data/secure", "efs"));
        assertFalse(storage.checkEfsMountStatus("/data/secure", "efs"));
        assertEquals("k1", storage.getKeyList().get(0).getString("name"));

        assertFalse(storage.getSdcardEncryptionState());
        // Encrypting with k1 makes the encryption state true and records k1 as the key name; the
        // card stays mounted.
        assertTrue(storage.encryptSdcard("k1"));
        assertTrue(storage.getSdcardEncryptionState());
        assertEquals("k1", storage.getSdcardEncryptedKeyName());
        assertTrue(storage.isSdcardMounted());
    }

    @Test
    public void managesUsersLoginAndTheirSettings() throws Exception {
        MotorolaMultiUserManagerProxy multiUser = new MotorolaMultiUserManagerProxy(app);
        // Multi-user mode is turned on before any user is added.
        assertTrue(multiUser.enableMultiUser());
        assertTrue(multiUser.addUser("alice"));
        assertTrue(multiUser.addUser("bob"));
        // Adding an existing name returns false; getUsers keeps the order in which users were
        // added.
        assertFalse(multiUser.addUser("bob"));
        assertEquals(Arrays.asList("alice", "bob"), multiUser.getUsers());
        // Disabling a user and enabling them again both return true, and getUserEnabled shows the
        // change.
        assertTrue(multiUser.disableUser("bob"));
        assertFalse(multiUser.getUserEnabled("bob"));
        assertTrue(multiUser.enableUser("bob"));
        assertTrue(multiUser.setUserPassword("alice", "1234", 0));

        // A wrong password leaves nobody logged in; the right one makes alice the active user.
        assertFalse(multiUser.login("alice", "0000"));
        assertTrue(multiUser.login("alice", "1234"));
        assertEquals("alice", multiUser.getActiveUser());
        // hasAdminPermission asks about the active user, so it turns true only after alice is
        // granted admin; bob stays without.
        assertFalse(multiUser.hasAdminPermission());
        assertTrue(multiUser.enableAdminPermission("alice"));
        assertTrue(multiUser.hasAdminPermission());
        assertFalse(multiUser.userHasAdminPermission("bob"));
        // Logging out clears the active user to null.
        assertTrue(multiUser.logout());
        assertNull(multiUser.getActiveUser());

        assertTrue(multiUser.enableRemoteAuth());
        assertTrue(multiUser.setServerCredentials("10.0.0.5", 1812, 2));
        assertEquals("10.0.0.5:1812:2", multiUser.getServerCredentials());
        assertTrue(multiUser.addProtectedProcess("com.example.kiosk"));
        assertEquals(Collections.singletonList("com.example.kiosk"), multiUser.getProtectedProcesses(0));
        assertTrue(multiUser.setScreenUnlockAttempts(5));
        assertEquals(5, multiUser.getScreenUnlockAttempts());
        // These setters' results go unchecked; only the getters are asserted.
        multiUser.setPasswordWarnThreshold(7);
        multiUser.setPasswordExpirationThreshold(90);
        assertEquals(7, multiUser.getPasswordWarnThreshold());
        assertEquals(90, multiUser.getPasswordExpirationThreshold());
    }

    @Test
    public void switchesMultiUserOnAndOff() throws Exception {
        MotorolaMultiUserManagerProxy multiUser = new MotorolaMultiUserManagerProxy(app);
        assertTrue(multiUser.enableMultiUser());
        assertTrue(multiUser.isMultiUserEnabled());
        assertTrue(multiUser.disableMultiUser());
        assertFalse(multiUser.isMultiUserEnabled());
    }

    @Test
    public void reportsDeletingAnUnknownUserAsFailed() throws Exception {
        MotorolaMultiUserManagerProxy multiUser = new MotorolaMultiUserManagerProxy(app);
        // Deleting a user that was never added returns false rather than throwing.
        assertFalse(multiUser.deleteUser("nobody"));
    }

    @Test
    public void locksApplicationsByGroup() throws Exception {
        MotorolaAppLockoutProxy lockout = new MotorolaAppLockoutProxy(app);
        assertTrue(lockout.addGroup("drivers"));
        assertTrue(lockout.addUserToGroup("drivers", "alice"));
        assertTrue(lockout.addApplicationToGroup("drivers", "com.example.route"));
        // Adding a user to a group that does not exist returns false.
        assertFalse(lockout.addUserToGroup("absent", "alice"));
        assertEquals(Collections.singletonList("drivers"), lockout.getGroupsForUser("alice"));
        assertEquals(Collections.singletonList("com.example.route"), lockout.getPermittedApplicationsForUser("alice"));

        assertTrue(lockout.enableApplicationLock());
        assertTrue(lockout.isAppLockEnabled());
        // While the lock is on, a package listed in a group is allowed and any other package is
        // refused; after disableApplicationLock every package is allowed.
        assertTrue(lockout.isApplicationAllowed("com.example.route"));
        assertFalse(lockout.isApplicationAllowed("com.example.game"));
        assertTrue(lockout.disableHomeKey());
        assertTrue(lockout.enableHomeKey());
        assertTrue(lockout.disableApplicationLock());
        assertTrue(lockout.isApplicationAllowed("com.example.game"));
    }

    @Test
    public void runsCommandsWithTheirInputOutputAndExitCode() throws Exception {
        MotorolaPrivilegedCommandRunnerProxy runner = new MotorolaPrivilegedCommandRunnerProxy(app);
        // One 64-byte buffer serves all reads; each read returns the byte count to decode.
        byte[] buffer = new byte[64];
        // execute returns a handle that the later calls take. This shell command writes one line
        // to stdout and one to stderr, then exits with 3.
        int echo = runner.execute("echo hello; echo oops >&2; exit 3");
        assertTrue(runner.wait(echo, 5000));
        assertEquals("hello\n", new String(buffer, 0, runner.readOutput(echo, buffer, 1000), StandardCharsets.UTF_8));
        assertEquals("oops\n", new String(buffer, 0, runner.readError(echo, buffer, 1000), StandardCharsets.UTF_8));
        // readOutput and readError keep the two streams apart, and exit returns the command's exit
        // code.
        assertEquals(3, runner.exit(echo, 1000));

        int cat = runner.execute("cat");
        runner.writeInput(cat, "ping\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("ping\n", new String(buffer, 0, runner.readOutput(cat, buffer, 5000), StandardCharsets.UTF_8));
        // cat is still running after 100 ms because its input stays open, so wait returns false;
        // exit then yields 0.
        assertFalse(runner.wait(cat, 100));
        assertEquals(0, runner.exit(cat, 5000));
    }

    @Test
    public void readsAndListsSystemInformationFiles() throws Exception {
        // The proxy resolves paths against the app's files folder, so "info" and "info/battery"
        // reach these files.
        File folder = new File(app.getFilesDir(), "info");
        folder.mkdirs();
        Files.write(new File(folder, "battery").toPath(), "health=good".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "build").toPath(), "mx".getBytes(StandardCharsets.UTF_8));
        MotorolaSystemInformationReportingProxy info = new MotorolaSystemInformationReportingProxy(app);

        // The list comes back in the order battery, build.
        assertArrayEquals(new String[]{"battery", "build"}, info.list("info"));
        int file = info.open("info/battery");
        byte[] buffer = new byte[64];
        assertEquals("health=good", new String(buffer, 0, info.read(file, buffer), StandardCharsets.UTF_8));
        // After the whole file has been read, read returns -1.
        assertEquals(-1, info.read(file, buffer));
        info.close(file);
        // Opening a missing file returns -1 instead of a handle, rather than throwing.
        assertEquals(-1, info.open("info/absent"));
        // This is the version name that MotorolaHosts set on the vendor package.
        assertEquals("3.2.1", info.getMXVersionInfo());
    }

    /** A JKS key store holding the CA certificate and the client certificate as trusted entries. */
    private static byte[] caKeyStore() throws Exception {
        KeyStore client = KeyStore.getInstance("PKCS12");
        client.load(open("client.p12"), "secret".toCharArray());
        KeyStore jks = KeyStore.getInstance("JKS");
        // A KeyStore must be loaded before entries can be added; null input creates an empty
        // store.
        jks.load(null, null);
        jks.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(open("ca.pem")));
        // This needs the PKCS12 fixture to hold its certificate under the alias "client".
        jks.setCertificateEntry("client", client.getCertificate("client"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JKS store uses the same "secret" password that the test passes to
        // installCACertificatesFromKeyStore.
        jks.store(out, "secret".toCharArray());
        return out.toByteArray();
    }

    private static InputStream open(String name) {
        // getResourceAsStream gives null when the fixture is missing.
        return MotorolaVendorServicesTest.class.getResourceAsStream("/certs/" + name);
    }

    private static byte[] read(String name) throws Exception {
        try (InputStream in = open(name)) {
            return in.readAllBytes();
        }
    }
}
