/*
 * Checks the version-info service bound in the same process. It covers the version string, this
 * app's package name, the installer the package manager records, the supported and framework
 * levels, an APK digest that exists only once the package is signed, and a platform check
 * comparing this app's signature with that of the settings package. Signatures are swapped in
 * place on the package manager's records between queries.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseInfoServiceTest {
    private Application app;
    private ShadowPackageManager packages;
    private IEnterpriseServiceVersion version;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        version = IEnterpriseServiceVersion.Stub.asInterface(
                Robolectric.setupService(SotiEnterpriseInfoService.class).onBind(null));
    }

    @Test
    public void reportsVersionIdentityAndLevels() throws Exception {
        // Set before the query, so getInstallerIdentifier reports what the package manager
        // records.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");

        assertEquals("1.4.1+c9ef2f7.1004001", version.getVersionInfo());
        assertEquals("net.quaritor.mobicontrol.enterprise.motorola", version.getServiceBundleID());
        assertEquals("com.android.vending", version.getInstallerIdentifier());
        assertArrayEquals(new int[] {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}, version.getCompatibleAndroidVersions());
        assertEquals(22, version.getFrameworkSdkVersion());
    }

    @Test
    public void digestNeedsASignature() throws Exception {
        // Unsigned, the package yields null instead of a digest.
        assertNull(version.getServiceApkDigest());

        signWith(app.getPackageName(), "0a0b");
        String digest = version.getServiceApkDigest();
        // Once signed, the digest is 64 hex characters; the message shows the value if the match
        // fails.
        assertTrue(digest, digest.matches("[0-9A-Fa-f]{64}"));
    }

    @Test
    public void platformSignatureIsThatOfSettings() throws Exception {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        packages.installPackage(settings);
        // The settings package holds the reference signature: this app fails with a different one
        // and passes with the same one.
        signWith("com.android.settings", "0a0b");

        signWith(app.getPackageName(), "0c0d");
        assertFalse(version.validatePlatformSignature());
        signWith(app.getPackageName(), "0a0b");
        assertTrue(version.validatePlatformSignature());
    }

    private void signWith(String packageName, String signature) {
        // Replaces the signatures in the package manager's live record, so the next service call
        // sees them.
        packages.getInternalMutablePackageInfo(packageName).signatures = new Signature[] {new Signature(signature)};
    }
}
