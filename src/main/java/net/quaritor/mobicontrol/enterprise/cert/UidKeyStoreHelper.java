/*
 * Overrides the uid-taking key store operations so the uid, and for writes the flags, reach
 * KeyStore. The single-argument removal forms inherited from the legacy helpers still drop the
 * uid, and those are the forms CertificateDeleter calls.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;

import java.security.PrivateKey;

class UidKeyStoreHelper extends CertConvertingKeyStoreHelper {

    @Override
    public boolean importPrivateKey(String alias, PrivateKey privatekey, int uid, int flags) {
        return KeyStore.getInstance().importKey("USRPKEY_" + alias, privatekey.getEncoded(), uid, flags);
    }

    @Override
    public boolean removePrivateKey(String alias, int uid) {
        return KeyStore.getInstance().delKey("USRPKEY_" + alias, uid);
    }

    @Override
    public boolean insertKeyPairRaw(String key, byte[] bytes, int uid, int flags) {
        return KeyStore.getInstance().put(key, bytes, uid, flags);
    }

    @Override
    public boolean removeKeyRaw(String key, int uid) {
        return KeyStore.getInstance().delete(key, uid);
    }
}
