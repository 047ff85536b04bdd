/*
 * Tests the proxies that go through this app's Motorola service, each starting from a fresh
 * MotorolaHosts.install(). They cover the API version, app install and delete, settings, the
 * default home screen, and the USB, ADB and Bluetooth modes. They also check that an untrusted
 * caller and a removed service are refused.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;

import java.io.File;
import java.util.TimeZone;

import net.quaritor.mobicontrol.enterprise.EnterpriseHosts;
import net.quaritor.mobicontrol.mdmproxy.motorola.MotorolaVersionServiceProxy.Version;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class MotorolaServiceTest {
    private Application app;

    /**
     * Robolectric gives each test a new application, so the hosts are installed again every time.
     */
    @Before
    public void install() {
        app = RuntimeEnvironment.getApplication();
        MotorolaHosts.install();
    }

    @Test
    public void reportsTheVendorApiVersion() {
        // This result follows from the "3.2.1" version name that MotorolaHosts puts on the vendor
        // package.
        assertEquals(Version.MOTOROLA_MX321, new MotorolaVersionServiceProxy(app).getSupportedApiVersion());
    }

    @Test
    public void installsAndDeletesThroughTheVendorInstaller() throws Exception {
        MotorolaAppInstallerProxy installer = new MotorolaAppInstallerProxy(app);
        // the resource APK that the build packages holds this app's manifest
        assertEquals(1, installer.installPackage(Uri.fromFile(new File("target/resources.ap_")), 0, app.getPackageName()));
        // The first delete returns 1; the same delete again returns -1, because the package is by
        // then gone.
        assertEquals(1, installer.deletePackage(app.getPackageName(), 0));
        assertEquals(-1, installer.deletePackage(app.getPackageName(), 0));
        // A file that is not an APK makes the installer return -2.
        assertEquals(-2, installer.installPackage(Uri.fromFile(new File("pom.xml")), 0, app.getPackageName()));
    }

    @Test
    public void setsAndReadsBackSettings() throws Exception {
        MotorolaSettingsProxy settings = new MotorolaSettingsProxy(app);
        assertTrue(settings.securePutString("mdm_tag", "fleet"));
        assertTrue(settings.securePutInt("mdm_level", 3));
        // The proxy's writes land in the real Settings.Secure table, so they can be read back
        // through the content resolver.
        assertEquals("fleet", Settings.Secure.getString(app.getContentResolver(), "mdm_tag"));
        assertEquals(3, Settings.Secure.getInt(app.getContentResolver(), "mdm_level"));
        settings.setBacklightBrightness(120);
        assertEquals(120, settings.getBacklightBrightness());
        settings.setAnimationScales(new float[]{0.5f, 0f, 2f});
        // A delta of 0f demands exactly the values that were set.
        assertArrayEquals(new float[]{0.5f, 0f, 2f}, settings.getAnimationScales(), 0f);
        settings.setLocationProviderEnabled("gps", true);
        assertTrue(settings.isLocationProviderEnabled("gps"));
        assertFalse(settings.isLocationProviderEnabled("network"));
        // Index 1 needs at least two locales. The test picks an existing one, so setCurrentLocale
        // must succeed, while the made-up tag below must fail.
        String locale = settings.getAllLocales().get(1);
        assertTrue(settings.setCurrentLocale(locale));
        assertEquals(locale, settings.getCurrentLocale());
        assertFalse(settings.setCurrentLocale("xx-not-a-locale"));
        // setTimeZone changes the JVM's default zone, so the finally block restores it and later
        // tests keep their zone.
        TimeZone before = TimeZone.getDefault();
        try {
            settings.setTimeZone("Asia/Tokyo");
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(before);
        }
        // the lock calls go through the 3.2.1 delegate
        assertFalse(settings.isLockPasswordEnabled());
        // Saving a password turns the lock on, and clearLock turns it off again.
        settings.saveLockPassword("1234");
        assertTrue(settings.isLockPasswordEnabled());
        settings.clearLock();
        assertFalse(settings.isLockPasswordEnabled());
    }

    @Test
    public void setsTheDefaultHomeScreen() throws Exception {
        MotorolaHomeScreenDefaultProxy homeScreen = new MotorolaHomeScreenDefaultProxy(app);
        // The result is 1 for the partner package and 0 for a package name that is not installed.
        assertEquals(1, homeScreen.setDefaultHomeScreen(EnterpriseHosts.PARTNER));
        assertEquals(0, homeScreen.setDefaultHomeScreen("com.example.absent"));
    }

    @Test
    public void setsAndReadsBackUsbAdbAndBluetoothModes() throws Exception {
        MotorolaUsbModeChangeProxy usb = new MotorolaUsbModeChangeProxy(app);
        assertTrue(usb.setUsbMassStorageMode(true));
        assertTrue(usb.setAdbDebugMode(false));
        // The setters take booleans, but the getters report the modes as 1 or 0.
        assertEquals(1, usb.getUsbMassStorageMode());
        assertEquals(0, usb.getAdbDebugMode());

        MotorolaBluetoothModeChangeProxy bluetooth = new MotorolaBluetoothModeChangeProxy(app);
        assertTrue(bluetooth.setBluetoothMode(true));
        assertTrue(bluetooth.getBluetoothStatus());
        // This return value goes unchecked; only the status read afterwards is asserted.
        bluetooth.setBluetoothMode(false);
        assertFalse(bluetooth.getBluetoothStatus());
    }

    @Test
    public void refusesAnUntrustedCallerAndAMissingService() throws Exception {
        // Uid 12345 maps to a package that is not the partner, and it is set as the binder's
        // calling uid, so the service's caller check rejects it.
        shadowOf(app.getPackageManager()).setPackagesForUid(12345, "com.example.untrusted");
        ShadowBinder.setCallingUid(12345);
        try {
            new MotorolaUsbModeChangeProxy(app).getUsbMassStorageMode();
            fail("an untrusted caller was served");
        } catch (SecurityException expected) {
        }

        // Restoring the partner uid makes the next failure come from the missing service and not
        // from the caller check.
        ShadowBinder.setCallingUid(EnterpriseHosts.PARTNER_UID);
        // The proxy reports the service as not installed even though install() left the bind
        // mapping in place.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, MotorolaServiceImpl.class));
        try {
            new MotorolaUsbModeChangeProxy(app).getUsbMassStorageMode();
            fail("no service is installed");
        } catch (RemoteException expected) {
            assertEquals("Remote service package not installed!", expected.getMessage());
        }
    }
}
