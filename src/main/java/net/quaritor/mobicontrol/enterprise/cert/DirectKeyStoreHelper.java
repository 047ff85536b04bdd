/*
 * Implements KeyStoreHelper by calling android.security.KeyStore directly, calling
 * KeyStore.getInstance() on every operation instead of holding an instance. Private keys are
 * stored under USRPKEY_, CA certificates under CACERT_ and user certificates under USRCERT_, with
 * uid and flags passed through. The overloads without a uid use KeyStore.UID_SELF. Storing a key
 * pair first imports the private key and only then records the pair through KeyPairHelper, which
 * works back through this helper.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.Credentials;
import android.security.KeyStore;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class DirectKeyStoreHelper implements KeyStoreHelper {

    @Override
    public boolean resetKeyStore() {
        return KeyStore.getInstance().reset();
    }

    @Override
    public boolean isKeyStoreUnlocked() {
        return KeyStore.getInstance().isUnlocked();
    }

    @Override
    public boolean unlockKeyStore(String password) {
        return KeyStore.getInstance().unlock(password);
    }

    @Override
    public byte[] getKeyValueRaw(String key) {
        return KeyStore.getInstance().get(key);
    }

    @Override
    public String[] peekKeysRaw(String prefix) {
        return KeyStore.getInstance().list(prefix);
    }

    @Override
    public boolean importPrivateKey(String alias, PrivateKey privatekey, int uid, int flags) {
        // Stores the raw encoded key bytes through importKey, whereas LegacyKeyStoreHelper stores
        // PEM text from PemConverter.
        return KeyStore.getInstance().importKey("USRPKEY_" + alias, privatekey.getEncoded(), uid, flags);
    }

    @Override
    public boolean removePrivateKey(String alias) {
        // The single-argument forms delegate with UID_SELF rather than dropping the uid.
        return removePrivateKey(alias, KeyStore.UID_SELF);
    }


    @Override
    public boolean removePrivateKey(String alias, int uid) {
        return KeyStore.getInstance().delete("USRPKEY_" + alias, uid);
    }

    @Override
    public boolean insertKeyPairRaw(String key, byte[] bytes, int uid, int flags) {
        return KeyStore.getInstance().put(key, bytes, uid, flags);
    }

    @Override
    public boolean removeKeyRaw(String key) {
        return removeKeyRaw(key, KeyStore.UID_SELF);
    }

    @Override
    public boolean removeKeyRaw(String key, int uid) {
        return KeyStore.getInstance().delete(key, uid);
    }

    @Override
    public boolean storeKeyPairs(String alias, PrivateKey privateKey, PublicKey publicKey, int uid, int flags) {
        // The KeyPairHelper record is written only if the private key import succeeded. Its
        // outcome does not affect the returned value.
        boolean ok = importPrivateKey(alias, privateKey, uid, flags);
        if (ok) {
            KeyPairHelper keyPairHelper = new KeyPairHelper(this, uid, flags);
            keyPairHelper.storeKeyPair(privateKey.getEncoded(), publicKey.getEncoded());
        }
        return ok;
    }

    @Override
    public void removeKeyPair(PublicKey publicKey, int uid, int flags) {
        // The record is addressed by the encoded public key, and the given uid and flags are
        // handed to KeyPairHelper.
        KeyPairHelper keyPairHelper = new KeyPairHelper(this, uid, flags);
        keyPairHelper.removeKeyPair(publicKey.getEncoded());
    }

    @Override
    public boolean storeCACerts(String alias, int uid, int flags, X509Certificate... caCerts)
            throws IOException, CertificateEncodingException {
        // Same PEM format as CertConvertingKeyStoreHelper, written with uid and flags through this
        // class's put.
        return insertKeyPairRaw("CACERT_" + alias,
                Credentials.convertToPem(caCerts),
                uid,
                flags);
    }

    @Override
    public boolean storeUserCertificate(String alias, int uid, int flags, X509Certificate userCert)
            throws IOException, CertificateEncodingException {
        return insertKeyPairRaw("USRCERT_" + alias,
                Credentials.convertToPem(userCert),
                uid,
                flags);
    }
}
