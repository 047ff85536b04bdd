package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import com.google.common.primitives.Ints;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.commons.CertificateUtils;
import net.quaritor.mobicontrol.commons.SotiSignatureUtils;

import org.jetbrains.annotations.Nullable;

/*
 * This Service reports the version, installer, supported API levels and an APK digest of this service package.
 * The digest is a SHA-256 over the signature hash, the APK file's modification time, length and path.
 */

public class SotiEnterpriseInfoService extends Service {
    /**
     * Same log tag as the other enterprise services, so their output can be filtered together.
     */
    private static final String TAG = "soti-mdm-service";
    /**
     * This is only the starting capacity. The stream grows if the path is longer.
     */
    private static final int LOCAL_BUFFER_SIZE = 256;    // bytes

    private final IBinder serviceVersionStub = new VersionServiceStub();

    public SotiEnterpriseInfoService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceVersionStub;
    }

    // Create a string digest using the parameters selected
    private static String createFileDigest(File file, Signature pkgSignature) throws IOException {
        String hash;

        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(LOCAL_BUFFER_SIZE);
            DataOutputStream dataOut = new DataOutputStream(byteOut);

            // Layout: int 4 + char 2 + long 8 + char 2 + long 8 + char 2 + UTF length 2 + path
            // bytes. A 40-character ASCII path gives 68 bytes.
            dataOut.writeInt(pkgSignature.hashCode());
            dataOut.writeChar(';');
            // Because the modification time is included, reinstalling or touching the APK changes
            // the digest even if its contents do not change.
            dataOut.writeLong(file.lastModified());
            dataOut.writeChar(';');
            dataOut.writeLong(file.length());
            dataOut.writeChar(';');
            // writeUTF fails with an IOException if the encoded path is longer than 65535 bytes.
            dataOut.writeUTF(file.getAbsolutePath());
            dataOut.close();

            // Create digest using SHA 256
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");

            // Calculate digest
            byte[] bytes = messageDigest.digest(byteOut.toByteArray());

            // Return the hash as a ASCII/HEX string
            hash = CertificateUtils.bytesToHexString(bytes);

        } catch (NoSuchAlgorithmException err) {
            // Translate
            throw new IOException("Failed to create digest", err);

        } catch (UnsupportedEncodingException err) {
            // Translate
            throw new IOException("Unsupported Encoding", err);
        }

        return hash;
    }

    // Simple bundled type to support service request
    private class VersionServiceStub extends IEnterpriseServiceVersion.Stub {

        @Override
        public String getVersionInfo() {
            // Stays empty if the package lookup fails, so callers get "" and never null.
            String version = "";

            // Read the current status
            try {
                // Read the package information for this package so we can treat it as a regular version string
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                StringBuilder strBuild = new StringBuilder(128);

                // For versionName "1.2" and versionCode 34 this yields "1.2.34". A null
                // versionName is written as "null".
                strBuild.append(pkgInfo.versionName).append('.');
                strBuild.append(pkgInfo.versionCode);

                // Apply the string suffix if we are in debug
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    strBuild.append(" [Debug]");
                }

                version = strBuild.toString();

            } catch (PackageManager.NameNotFoundException err) {
                Slog.e(TAG, String.format("[%s][getVersionInfo] Version look-up failed, err=%s", this.getClass(), err));
            }

            return version;
        }

        @Override
        public String getServiceBundleID() throws RemoteException {
            // Return the package ID
            return getPackageName();
        }

        // Generate a digest of this service's APK file to report to the caller of this service
        // such that it can verify the installation is valid
        @Nullable
        @Override
        public String getServiceApkDigest() throws RemoteException {
            // Read the file path to this service's installation file
            String mcFilePath = getPackageCodePath();
            // Stays null if anything fails, including an empty signatures array, because every
            // exception is caught below.
            String pkgDigest = null;

            try {
                // Get the current signature as well so we can validate the platform installation
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

                File pkgFile = new File(mcFilePath);
                // Only the first signature is used. Any further signatures do not affect the
                // digest.
                pkgDigest = SotiEnterpriseInfoService.createFileDigest(pkgFile, pkgInfo.signatures[0]);

            } catch (Exception err) {
                Slog.d(TAG, String.format("[%s][getServiceApkDigest] Exception: %s", this.getClass(), err));
            }

            return pkgDigest;
        }

        // Expose the installer identifier to the service
        @Override
        public String getInstallerIdentifier() throws RemoteException {
            // Get the installer package name
            return getPackageManager().getInstallerPackageName(getPackageName());
        }

        // Validate the installed signature of this package matches the platform of the current device
        @Override
        public boolean validatePlatformSignature() {
            boolean isSignatureMatch = false;

            try {
                // Read the package information for this package including its signatures
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

                isSignatureMatch = SotiSignatureUtils.isCallerPlatformSigned(SotiEnterpriseInfoService.this, pkgInfo);

            } catch (PackageManager.NameNotFoundException err) {
                Slog.w(TAG, String.format("[%s][validatePlatformSignature] Platform match look-up failed, err=%s", this.getClass(), err));
            }

            return isSignatureMatch;
        }

        /// Retrieve the Android API levels this service is compatible with
        @Override
        public int[] getCompatibleAndroidVersions() {
            Collection<Integer> supportedVersions = new LinkedList<Integer>();

            // Enumerate every API level from the minimum to the maximum supported one
            for (int iCount = AndroidVersionInfo.MIN_SUPPORTED.getApiLevel(); iCount <= AndroidVersionInfo.MAX_SUPPORTED.getApiLevel(); iCount++) {
                supportedVersions.add(iCount);
            }

            return Ints.toArray(supportedVersions);
        }

        /// API level of the framework this service is built against
        @Override
        public int getFrameworkSdkVersion() {
            // This is fixed at LOLLIPOP_MR1 and does not depend on the device it runs on.
            return AndroidVersionInfo.LOLLIPOP_MR1.getApiLevel();
        }
    }
}
