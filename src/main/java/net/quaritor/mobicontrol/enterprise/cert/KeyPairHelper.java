/*
 * Stores and removes a raw private key under a name derived from its public key, so the public key
 * alone can locate the record. The uid and flags given to the constructor are used for the key
 * store calls.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.commons.CertificateUtils;

/**
 * Keeps a record from a public key to its private key in the key store, through the helper it is given.
 */
final class KeyPairHelper {
    private static final String KEY_PAIR_PREFIX = "PKEYPAIR_";

    private final KeyStoreHelper helper;
    private final int uid;
    private final int flags;

    KeyPairHelper(KeyStoreHelper helper, int uid, int flags) {
        this.helper = helper;
        this.uid = uid;
        this.flags = flags;
    }

    boolean storeKeyPair(byte[] privateKeyEncoded, byte[] publicKeyEncoded) {
        return helper.insertKeyPairRaw(recordName(publicKeyEncoded), privateKeyEncoded, uid, flags);
    }

    boolean removeKeyPair(byte[] publicKeyEncoded) {
        return helper.removeKeyRaw(recordName(publicKeyEncoded), uid);
    }

    /**
     * The name is PKEYPAIR_ followed by the hex of the SHA-1 digest of the encoded public key, so
     * the same public key always maps to the same record name.
     */
    private static String recordName(byte[] publicKeyEncoded) {
        try {
            return KEY_PAIR_PREFIX + CertificateUtils.bytesToHexString(MessageDigest.getInstance("SHA-1").digest(publicKeyEncoded));
        } catch (NoSuchAlgorithmException err) {
            // Java platforms are required to provide SHA-1, so this path is not expected; it is
            // rethrown unchecked to keep the callers' signatures plain.
            throw new IllegalStateException(err);
        }
    }
}
