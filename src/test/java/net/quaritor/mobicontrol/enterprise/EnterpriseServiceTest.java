/*
 * Exercises the enterprise service's binder interface end to end. It covers key store unlocking,
 * certificate install, listing, metadata and deletion across the platform key store and the
 * KeyChain service, VPN profiles kept by name, runtime permissions, the device-admin enable flow,
 * admin callbacks, and refusal of callers that are not platform-signed partners. Each test first
 * puts the host pieces in place with EnterpriseHosts.install, then starts and binds the service
 * with EnterpriseHosts.start. The KeyChain interface returned by install lets tests check CA
 * certificates from the system's side.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IInterface;
import android.os.Process;
import android.security.IKeyChainService;
import android.security.KeyStore;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.enterprise.cert.CertificateMetaInfo;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseServiceTest {
    private static final String TARGET = "com.example.target";
    private static final String CAMERA = "android.permission.CAMERA";

    private Application app;
    private IKeyChainService keyChain;
    private IEnterpriseService service;

    @Before
    public void bind() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The hosts go in place before the service is started, since start creates it and waits on
        // its email-provider set-up.
        keyChain = EnterpriseHosts.install();
        service = EnterpriseHosts.start();
    }

    @Test
    public void unlocksTheKeyStoreWithItsPassword() throws Exception {
        // The store starts unlocked with the password install gave it; a wrong password leaves it
        // locked and the right one unlocks it.
        assertTrue(service.isKeyStoreUsable());
        KeyStore.getInstance().lock();
        assertFalse(service.isKeyStoreUsable());
        assertFalse(service.unlockKeyStore("wrong"));
        assertFalse(service.isKeyStoreUsable());
        assertTrue(service.unlockKeyStore(EnterpriseHosts.KEY_STORE_PASSWORD));
        assertTrue(service.isKeyStoreUsable());
    }

    @Test
    public void installsListsDescribesAndDeletesCertificates() throws Exception {
        byte[] ca = read("ca.pem");
        // A CERT takes raw certificate bytes and no password; a PKCS12 bundle needs its password.
        assertTrue(service.installCertificate("CERT", ca, null, "ca"));
        assertTrue(service.installCertificate("PKCS12", read("client.p12"), "secret", "client"));

        assertEquals(new HashSet<>(Arrays.asList("ca", "client")), new HashSet<>(service.listCertificates()));
        assertTrue(service.isCertificateInstalled("client"));
        assertFalse(service.isCertificateInstalled("absent"));
        // Only the CA certificate reaches the KeyChain's user CA list, so it holds one alias
        // though two were installed.
        assertEquals(1, keyChain.getUserCaAliases().getList().size());

        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(open("ca.pem"));
        CertificateMetaInfo info = service.getCertificateMetaInfo("ca");
        // The metadata gives the serial number as a hex string, parsed in base 16 to compare with
        // the certificate's.
        assertEquals(cert.getSerialNumber(), new BigInteger(info.serialNumber, 16));
        assertEquals(cert.getSubjectDN().getName(), info.subjectDN);
        assertEquals(cert.getIssuerDN().getName(), info.issuerDN);
        assertEquals(cert.getNotBefore().getTime(), info.notBefore);
        assertEquals(cert.getNotAfter().getTime(), info.notAfter);
        assertNull(service.getCertificateMetaInfo("absent"));

        assertTrue(service.deleteCertificate("CERT", "ca"));
        assertTrue(keyChain.getUserCaAliases().getList().isEmpty());
        assertTrue(service.deleteCertificate("PKCS12", "client"));
        assertTrue(service.listCertificates().isEmpty());
        // After both deletions nothing remains in the platform key store either.
        assertEquals(0, KeyStore.getInstance().list("").length);
    }

    @Test
    public void resetsCertificatesAndRefusesALockedStore() throws Exception {
        assertTrue(service.installCertificate("CERT", read("ca.pem"), null, "ca"));
        // The reset also empties the KeyChain's user CA list.
        assertTrue(service.resetCertificates());
        assertTrue(keyChain.getUserCaAliases().getList().isEmpty());
        // a reset store is empty and has no password
        assertFalse(service.isKeyStoreUsable());
        // The password is set again so the query below runs on a usable store; the CA installed
        // before the reset is gone.
        KeyStore.getInstance().password(EnterpriseHosts.KEY_STORE_PASSWORD);
        assertFalse(service.isCertificateInstalled("ca"));

        // With the store locked, install throws IllegalStateException instead of returning false,
        // and nothing reaches the KeyChain.
        KeyStore.getInstance().lock();
        try {
            service.installCertificate("CERT", read("ca.pem"), null, "ca");
            fail("installed into a locked store");
        } catch (IllegalStateException expected) {
        }
        assertTrue(keyChain.getUserCaAliases().getList().isEmpty());
    }

    @Test
    public void keepsVpnProfilesByName() throws Exception {
        // Setting a profile under an existing name replaces it: three sets under two names leave
        // two profiles, with office holding the last server and user.
        assertTrue(service.setVpnProfile(vpn("office", "vpn.example.com", "alice")));
        assertTrue(service.setVpnProfile(vpn("home", "home.example.com", "bob")));
        assertTrue(service.setVpnProfile(vpn("office", "vpn2.example.com", "carol")));

        List<VpnProfileInfo> profiles = service.listVpnProfiles();
        assertEquals(2, profiles.size());
        // The list order is not relied on; office is picked by name.
        VpnProfileInfo office = profiles.get(0).profileName.equals("office") ? profiles.get(0) : profiles.get(1);
        assertEquals("vpn2.example.com", office.server);
        assertEquals("carol", office.username);
        assertEquals(VpnProfileInfo.TYPE_L2TP_IPSEC_PSK, office.vpnType);

        assertTrue(service.deleteVpnProfile("home"));
        // Deleting a profile that no longer exists returns false.
        assertFalse(service.deleteVpnProfile("home"));
        assertEquals(1, service.listVpnProfiles().size());
        // A profile with an empty name is refused.
        assertFalse(service.setVpnProfile(vpn("", "x", "y")));
    }

    @Test
    public void grantsChecksAndRevokesRuntimePermissions() throws Exception {
        PackageInfo target = new PackageInfo();
        target.packageName = TARGET;
        target.requestedPermissions = new String[]{CAMERA};
        // CAMERA is requested but not granted, so the first check reads DENIED.
        target.requestedPermissionsFlags = new int[]{0};
        shadowOf(app.getPackageManager()).installPackage(target);

        assertEquals(PackageManager.PERMISSION_DENIED, service.checkPermission(CAMERA, TARGET));
        service.grantPermission(TARGET, CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, service.checkPermission(CAMERA, TARGET));
        // Mask and value both name USER_FIXED, so that flag is set, and the package manager reads
        // it back for the current user.
        service.setPermissionFlags(CAMERA, TARGET, PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_FIXED);
        assertEquals(PackageManager.FLAG_PERMISSION_USER_FIXED, app.getPackageManager().getPermissionFlags(CAMERA, TARGET, Process.myUserHandle()));
        service.revokePermission(TARGET, CAMERA);
        assertEquals(PackageManager.PERMISSION_DENIED, service.checkPermission(CAMERA, TARGET));
    }

    @Test
    public void enablesAndRemovesTheDeviceAdmin() throws Exception {
        ComponentName admin = new ComponentName(app, SotiAdminReceiver.class);
        assertFalse(service.isAdminEnabled());

        // Enabling does not activate the admin directly: it starts the enabler activity, which in
        // turn asks the system with ACTION_ADD_DEVICE_ADMIN for the admin receiver's component.
        service.setAdminEnabled(true);
        Intent enabler = shadowOf(app).getNextStartedActivity();
        assertEquals(SotiAdminEnablerActivity.class.getName(), enabler.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SotiAdminEnablerActivity.class, enabler).create().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        // The system's consent is given through the policy shadow; disabling then removes the
        // active admin.
        shadowOf(policy).setActiveAdmin(admin);
        assertTrue(service.isAdminEnabled());
        service.setAdminEnabled(false);
        assertFalse(policy.isAdminActive(admin));
    }

    @Test
    public void callsRegisteredCallbacksBackOnAdminChanges() throws Exception {
        // A blocking queue lets the test wait for a status that may arrive on another thread.
        LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        IEnterpriseCallback callback = new IEnterpriseCallback.Stub() {
            @Override
            public void onAdminStatusChanged(String packageName, int status) {
                statuses.add(status);
            }

            @Override
            public boolean onApplicationActivated(String packageName) {
                return true;
            }

            @Override
            public void onActivityStarting(Intent intent, String packageName) {
            }

            @Override
            public void onApplicationCrashed(String packageName, int status, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // as for a client in another process: each call brings a new proxy
                return null;
            }
        };
        service.registerCallback(IEnterpriseCallback.Stub.asInterface(callback.asBinder()));
        new SotiAdminReceiver().onEnabled(app, new Intent());
        assertEquals(Integer.valueOf(SotiAdminReceiver.EVENT_DEVICE_ADMIN_ENABLED), statuses.poll(5, TimeUnit.SECONDS));

        // Unregistering with a second, distinct proxy still removes the callback, so registrations
        // are matched by binder; the one-second poll then finds no status.
        service.unregisterCallback(IEnterpriseCallback.Stub.asInterface(callback.asBinder()));
        new SotiAdminReceiver().onDisabled(app, new Intent());
        assertNull(statuses.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void refusesAnUntrustedCaller() throws Exception {
        PackageInfo untrusted = new PackageInfo();
        untrusted.packageName = "com.example.untrusted";
        shadowOf(app.getPackageManager()).installPackage(untrusted);
        shadowOf(app.getPackageManager()).setPackagesForUid(12345, untrusted.packageName);
        ShadowBinder.setCallingUid(12345);
        // Each of these calls must throw SecurityException for a caller whose package is not
        // platform-signed.
        List<Call> calls = Arrays.asList(
                () -> service.registerCallback(null), () -> service.unregisterCallback(null),
                () -> service.setAdminEnabled(true), () -> service.installCertificate("CERT", new byte[0], null, "ca"),
                () -> service.deleteCertificate("CERT", "ca"), () -> service.resetCertificates(),
                () -> service.isCertificateInstalled("ca"), () -> service.listCertificates(),
                () -> service.getCertificateMetaInfo("ca"), () -> service.setVpnProfile(vpn("office", "x", "y")),
                () -> service.deleteVpnProfile("office"), () -> service.listVpnProfiles(),
                () -> service.getDeviceExchangeId(), () -> service.setPOPIMAPEmailAccount(new PopImapEmailAccountInfo()),
                () -> service.setEASEmailAccount(new EasEmailAccountInfo()), () -> service.isAccountAvailable("a@example.com", "com.android.email"),
                () -> service.getEmailAccountsSize(), () -> service.getEmailAccountId("a@example.com"),
                () -> service.deleteEmailAccount("a@example.com", "com.android.email"), () -> service.checkPermission(CAMERA, TARGET),
                () -> service.grantPermission(TARGET, CAMERA), () -> service.revokePermission(TARGET, CAMERA),
                () -> service.setPermissionFlags(CAMERA, TARGET, 1, 1), () -> service.isKeyStoreUsable(),
                () -> service.unlockKeyStore(EnterpriseHosts.KEY_STORE_PASSWORD));
        try {
            for (Call call : calls) {
                try {
                    call.run();
                    // fail throws AssertionError, which neither catch swallows, so a served call
                    // ends the test as a failure.
                    fail("an untrusted caller was served");
                } catch (SecurityException expected) {
                }
            }
            // nor is a caller whose uid has no package
            ShadowBinder.setCallingUid(54321);
            // registerCallback serves as the probe; its SecurityException lands in the outer
            // catch.
            calls.get(0).run();
            fail("a caller without a package was served");
        } catch (SecurityException expected) {
        } finally {
            // Clears the calling uid set above, on success or failure alike.
            ShadowBinder.reset();
        }
    }

    /**
     * Lets the lambdas throw the checked exceptions of binder calls.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Every profile shares the type and saveLogin, so tests vary only name, server and user.
     */
    private static VpnProfileInfo vpn(String name, String server, String user) {
        VpnProfileInfo info = new VpnProfileInfo();
        info.profileName = name;
        info.vpnType = VpnProfileInfo.TYPE_L2TP_IPSEC_PSK;
        info.server = server;
        info.username = user;
        info.saveLogin = true;
        return info;
    }

    private static InputStream open(String name) {
        // Certificate fixtures come from the certs folder on the test classpath.
        return EnterpriseServiceTest.class.getResourceAsStream("/certs/" + name);
    }

    private static byte[] read(String name) throws Exception {
        // Reads the whole fixture and closes the stream.
        try (InputStream in = open(name)) {
            return in.readAllBytes();
        }
    }
}
