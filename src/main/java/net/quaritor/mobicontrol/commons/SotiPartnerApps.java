/*
 * Holds the package names and signing-certificate digests that the signature checks in this
 * package treat as partners.
 */
package net.quaritor.mobicontrol.commons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Constant references of partner packages and their signatures.
 */
@SuppressWarnings("unchecked")
public final class SotiPartnerApps {
	/**
	 * A caller also counts as a partner if its package name starts with one of these followed by a
	 * dot.
	 */
	static final Set<String> partnerPackageNames = new HashSet<String>(Arrays.asList(
			"net.quaritor.mobicontrol",
			"net.quaritor.testandroidapi"
	));

	/**
	 * Digests are uppercase hex, the same format bytesToHexString produces, so the signature check
	 * compares them by plain set lookup.
	 */
	static final Set<String> partnerSignatureHashes = new HashSet<String>(Arrays.asList(
			"38ACD18C795012FC5B86F487E2402B0E1FB29472",  // SHA-1
			"867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67"  // SHA-256
	));

	private SotiPartnerApps() {

	}
}
