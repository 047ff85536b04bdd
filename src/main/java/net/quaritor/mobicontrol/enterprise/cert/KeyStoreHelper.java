/*
 * Puts the platform key store behind one interface, so certificate code can unlock, reset, read
 * and write raw entries, private keys, key pairs, and CA and user certificates without knowing the
 * API level. KeyStoreHelperProvider picks the implementation.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Access to the platform key store, one implementation for each key store API level.
 */
public interface KeyStoreHelper {
    boolean isKeyStoreUnlocked();

    boolean unlockKeyStore(String password);

    boolean resetKeyStore();

    byte[] getKeyValueRaw(String key);

    /**
     * @return the names under the prefix, without it
     */
    String[] peekKeysRaw(String prefix);

    boolean importPrivateKey(String alias, PrivateKey key, int uid, int flags);

    boolean removePrivateKey(String alias);

    boolean removePrivateKey(String alias, int uid);

    boolean insertKeyPairRaw(String key, byte[] bytes, int uid, int flags);

    boolean removeKeyRaw(String key);

    boolean removeKeyRaw(String key, int uid);

    boolean storeKeyPairs(String alias, PrivateKey privateKey, PublicKey publicKey, int uid, int flags);

    /**
     * Returns nothing, so a caller cannot tell whether the removal succeeded.
     */
    void removeKeyPair(PublicKey publicKey, int uid, int flags);

    /**
     * Takes any number of CA certificates for one alias; CertificateInstaller passes either one
     * parsed certificate or the rest of a client chain.
     */
    boolean storeCACerts(String alias, int uid, int flags, X509Certificate... caCerts) throws IOException, CertificateEncodingException;

    boolean storeUserCertificate(String alias, int uid, int flags, X509Certificate cert) throws IOException, CertificateEncodingException;
}
