package net.quaritor.mobicontrol.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities to compute or validate the signatures between apps.
 */
@SuppressLint("PackageManagerGetSignatures")
@SuppressWarnings("unchecked")
public final class SotiSignatureUtils {
	private SotiSignatureUtils() {}

	/**
	 * Checks whether the specified client application is allowed to work with the current application.
	 * 
	 * @param context Application context
	 * @param permission Permission the caller must have
	 * @param callerPkgName Calling package name
	 * @param callerUid Calling UID
	 * @param callerPid Calling PID
	 * 
	 * @return true if trust relationship is established; otherwise false.
	 */
	static boolean isTrustedCaller(@NotNull Context context, @Nullable String permission, @NotNull String callerPkgName, int callerUid, int callerPid) {		
		boolean isTrusted = false;
		
		PackageInfo callerInfo = null;
		boolean isPartnerSigned = false;
		
		boolean isGranted = false;
		boolean callerPlatformSigned = false;
		
		//first do the partner package signature verification
		try {
			callerInfo = context.getPackageManager().getPackageInfo(callerPkgName, PackageManager.GET_SIGNATURES);
			isPartnerSigned = isPartnerSigned(callerInfo);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AdbLogTag.TAG, String.format(">>> Package {%s} not found!, err=%s", callerPkgName, e));
		}

		// for partner packages, check the given permission
		if (isPartnerPackage(callerPkgName)) {
			isGranted = permission!=null && permission.length()>0 && checkPermissionGranted(context, permission, callerUid, callerPid);
			if (!isGranted) {
				// if not granted, check if package is platform-signed
				callerPlatformSigned = callerInfo !=null && isCallerPlatformSigned(context, callerInfo);
			}
		}
		
		isTrusted = isPartnerSigned || isGranted || callerPlatformSigned;

		return isTrusted;
	}

	/**
	 * Check if caller is platform signed
	 *
	 * @param context Application context
	 * @param callerInfo Application package information from the caller
	 * @return True if signatures match, else false.
	 */
	public static boolean isCallerPlatformSigned(@NotNull Context context, @NotNull PackageInfo callerInfo) {
		boolean callerPlatformSigned = false;
		
		try {
			PackageInfo platformInfo = context.getPackageManager().getPackageInfo("com.android.settings", PackageManager.GET_SIGNATURES);
			callerPlatformSigned = hasMatchingSignatures(callerInfo, platformInfo);

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AdbLogTag.TAG, String.format(">>> Package {%s} not found!, err=%s", "com.android.settings", e));
		}
		
		return callerPlatformSigned;
	}

	/**
	 * Check whether the package is signed by the platform.
	 *
	 * @param context Application Context
	 * @param packageName Platform Package name to check the signature for
	 * @return true if package is platform signed, else false.
	 */
	public static boolean isPlatformSigned(@NotNull Context context, @NotNull String packageName) {
		boolean callerPlatformSigned = false;

		try {
			PackageManager packMgr = context.getPackageManager();
			PackageInfo callerInfo = packMgr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			PackageInfo platformInfo = packMgr.getPackageInfo("com.android.settings", PackageManager.GET_SIGNATURES);

			callerPlatformSigned = hasMatchingSignatures(callerInfo, platformInfo);

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AdbLogTag.TAG, String.format(">>> Package not found!, err=%s", e));
		}

		return callerPlatformSigned;
	}

	/**
	 * Make sure caller has the required permission.
	 *
	 * @param context Application context
	 * @param permission Permission required to be granted
	 * @param uid User identifier
	 * @param pid Process identifier
	 * @return True if granted, else false.
	 */
	private static boolean checkPermissionGranted(Context context, String permission, int uid, int pid) {
		boolean isGranted = false;
		try {
			isGranted = (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED);				
		} catch (Exception e) {
    	    Log.w(AdbLogTag.TAG, "Unexpected problem while checking permission, err=" + e);
		}
		
		return isGranted;
	}

	/**
	 * Verify that the caller package is a partner package.
	 *
	 * @param callerPkgName Package name of the caller
	 * @return True if partner package, else false.
	 */
	private static boolean isPartnerPackage(String callerPkgName) {
		boolean isPartner = false;
		
		for (String partnerPkg : SotiPartnerApps.partnerPackageNames) {
			if (callerPkgName.equals(partnerPkg) || callerPkgName.startsWith(partnerPkg + ".")) {
				isPartner = true;
				break;
			}
		}
		
		return isPartner;
	}

	/**
	 * Check to see if this app is signed with a partner signature.
	 *
	 * @param packageInfo package info
	 * @return True if a partner signature matched, else false.
	 */
	private static boolean isPartnerSigned(@NotNull PackageInfo packageInfo) {
		boolean isPartnerSigned = false;
		try {
	    	String sha1 = getSignatureDigest(packageInfo, "SHA-1");
	    	String sha256 = getSignatureDigest(packageInfo, "SHA-256");
	    	
	    	// check if got proper signatures
	    	if (SotiPartnerApps.partnerSignatureHashes.contains(sha1) || SotiPartnerApps.partnerSignatureHashes.contains(sha256)) {
	    		isPartnerSigned = true;
	    	} 
		} catch (Exception e) {
    	    Log.e(AdbLogTag.TAG, "Caller application is not Northwind signed, err=" + e);
		}
		
		return isPartnerSigned;
	}

    /**
     * Verify the signature of the caller matches the signature from the platform
     *
     * @param callerInfo The client's package info
     * @param serviceInfo The service's package info
     * @return True if signature matches, else false.
     */
    private static boolean hasMatchingSignatures(PackageInfo callerInfo, PackageInfo serviceInfo) {
		boolean valid = false;

		try {
			Set<Signature> callerSigs = new HashSet<Signature>(Arrays.asList(callerInfo.signatures));
			Set<Signature> serviceSigs = new HashSet<Signature>(Arrays.asList(serviceInfo.signatures));

			valid = allSignaturesMatch(callerSigs, serviceSigs);

		} catch (Exception e) {
			Log.w(AdbLogTag.TAG, String.format("Error checking signature match, err=%s", e));
		}

		return valid;
	}

	/**
	 * Check to see whether all signatures are available.
	 *
	 * @param setA Set of signatures to check
	 * @param setB Second set of signatures to compare
	 * @return True if the same signatures match, else false.
	 */
	private static boolean allSignaturesMatch(Iterable<Signature> setA, Collection<Signature> setB) {
		boolean valid = false;
		int numMatchingSigs = 0;
		int numSigsToMatch = setB.size();

		for (Signature sig : setB) {
			for (Signature caller : setA) {
				if (sig.equals(caller)) {
					numMatchingSigs++;
				}
			}
		}

		if (numMatchingSigs == numSigsToMatch)
			valid = true;

		return valid;
	}

	/**
	 * Get the signature digest as a {@link String}
	 *
	 * @param packageInfo Application package information
	 * @param algorithm Algorithm to compute the digest
	 * @return String of the signature digest
	 * @throws NoSuchAlgorithmException
	 */
	private static String getSignatureDigest(PackageInfo packageInfo, String algorithm) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);

	    if (packageInfo.signatures.length > 0) {
	    	digest.update(packageInfo.signatures[0].toByteArray());
	    } else {
	    	digest.update(("").getBytes());
	    }

	    byte[] digestBytes = digest.digest();

		return CertificateUtils.bytesToHexString(digestBytes);
	}
}
