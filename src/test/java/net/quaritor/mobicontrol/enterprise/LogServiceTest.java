/*
 * Exercises the log service through its AIDL interface under Robolectric. bind() runs before each
 * test: it grants the enterprise permission to the app and wraps the service's binder in the
 * `logger` proxy that every test calls. The first test writes lines under two tags and dumps them
 * with and without a filter, once synchronously and once in the background. It then clears the log
 * and polls until a fresh dump no longer shows the marker. The second test changes the calling uid
 * to untrusted packages and expects `clearLog` to throw SecurityException.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quaritor.mobicontrol.commons.AdbLogTag;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    /**
     * Granted to the app in bind() and denied again in the refusal test, so the service's
     * permission check can be driven both ways.
     */
    static final String PERMISSION = "net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT";

    /**
     * Gives each test a fresh directory for dump files, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private IEnterpriseLogger logger;

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSION);
        // The binder from onBind is wrapped by the stub, so calls go through the same interface a
        // remote client would use.
        logger = IEnterpriseLogger.Stub.asInterface(Robolectric.setupService(SotiLogService.class).onBind(null));
    }

    @Test
    public void dumpsFilteredLogThenClearsIt() throws Exception {
        AdbLogTag.getLogger(app, AdbLogTag.TAG).info("dump-marker");
        Log.i("other-tag", "other-marker");

        File sync = folder.newFile();
        // In logcat filter syntax, this keeps the named tag at Info and above and silences every
        // other tag. With async false, the file is complete when the call returns.
        logger.dumpLog(sync.getPath(), "soti-mdm-service:I *:S", false);
        String dumped = read(sync);
        assertTrue(dumped, dumped.contains("dump-marker"));
        assertFalse(dumped, dumped.contains("other-marker"));

        // The file is not created in advance; read() returns "" until the background dump creates
        // it.
        File async = new File(folder.getRoot(), "async.txt");
        // With a null filter and async true, the dump runs in the background. The loop polls every
        // 100 ms for up to 100 rounds, about 10 s, until the unfiltered marker appears.
        logger.dumpLog(async.getPath(), null, true);
        for (int wait = 0; wait < 100 && !read(async).contains("other-marker"); wait++) {
            Thread.sleep(100);
        }
        assertTrue(read(async).contains("other-marker"));

        // clearLog does not wait for logcat -c to finish
        logger.clearLog();
        for (int wait = 0; wait < 100 && read(sync).contains("dump-marker"); wait++) {
            Thread.sleep(100);
            logger.dumpLog(sync.getPath(), "", false);
        }
        assertFalse(read(sync).contains("dump-marker"));
    }

    @Test
    public void refusesCallersThatAreNotTrusted() throws Exception {
        // This package has no partner name and holds no permission, so it must be refused.
        callAs("com.example.stranger", 10123);
        assertRefused();

        // a partner name needs the permission or the platform signature
        callAs("net.quaritor.mobicontrol.agent", 10124);
        // The grant from bind() applies to the whole app, so it is removed here, leaving only the
        // package name to decide.
        shadowOf(app).denyPermissions(PERMISSION);
        assertRefused();
    }

    /**
     * Registers a package, maps the uid to it and sets that uid as the binder caller, so the
     * service attributes the next call to that package. The calling uid stays set until it is
     * changed.
     */
    private void callAs(String packageName, int uid) {
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(caller);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * `clearLog` serves as the probe call. The helper passes only if the call throws
     * SecurityException.
     */
    private void assertRefused() throws Exception {
        try {
            logger.clearLog();
            fail("the caller was trusted");
        } catch (SecurityException expected) {
        }
    }

    /**
     * Returns "" for a missing file, so the polling loops can run before the asynchronous dump has
     * created it.
     */
    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
