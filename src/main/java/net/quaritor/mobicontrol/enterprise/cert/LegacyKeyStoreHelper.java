/*
 * Implements KeyStoreHelper against the older KeyStore calls (state, saw, and put and delete
 * without a uid). Each call is wrapped so that any exception is logged with Log.wtf and turned
 * into false or null. The uid overloads forward to the plain forms, so a subclass that overrides a
 * plain form changes both. Private keys and certificates are written as PEM text from PemConverter
 * under the USRPKEY_, CACERT_ and USRCERT_ prefixes. Key pair storage and removal go through
 * KeyPairHelper, which calls back into this helper.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;
import android.util.Log;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class LegacyKeyStoreHelper implements KeyStoreHelper {

    @Override
    public boolean isKeyStoreUnlocked() {
        // The initial true is always overwritten: UNLOCKED gives true, and any other state or an
        // exception gives false.
        boolean ok = true;

        try {
            ok = KeyStore.getInstance().state() == KeyStore.State.UNLOCKED;
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][isKeyStoreUnlocked] Exception: %s", getClass(), e));
            ok = false;
        }
        return ok;
    }

    @Override
    public boolean unlockKeyStore(String password) {
        boolean ok = false;
        try {
            ok = KeyStore.getInstance().unlock(password);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][unlockKeyStore] Exception: %s", getClass(), e));
        }

        return ok;
    }

    @Override
    public boolean importPrivateKey(String alias, PrivateKey privatekey, int uid, int flags) {
        boolean ok = false;

        try {
            ok = KeyStore.getInstance()
                    .put("USRPKEY_" + alias, PemConverter.convertToPem(new Object[]{privatekey}));
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][importPrivateKey] Exception: %s", getClass(), e));
        }

        return ok;
    }

    @Override
    public boolean removePrivateKey(String alias) {
        boolean ok = false;

        try {
            ok = KeyStore.getInstance().delete("USRPKEY_" + alias);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][removePrivateKey] Exception: %s", getClass(), e));
        }

        return ok;
    }

    /**
     * Drops uid. The call is dispatched virtually, so ImportKeyStoreHelper's delKey override
     * applies here as well.
     */
    @Override
    public boolean removePrivateKey(String alias, int uid) {
        return removePrivateKey(alias);
    }

    /**
     * Returns null both for a missing key and for a failed read, so callers such as
     * CertificateDeleter treat either case as not found.
     */
    @Override
    public byte[] getKeyValueRaw(String key) {
        byte[] ret = null;
        try {
            ret = KeyStore.getInstance().get(key);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][getKeyValueRaw] Exception: %s", getClass(), e));
        }

        return ret;
    }

    /**
     * Returns null on exception, which every caller shown here handles as an empty listing.
     */
    @Override
    public String[] peekKeysRaw(String prefix) {
        String[] ret = null;

        try {
            ret = KeyStore.getInstance().saw(prefix);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][peekKeysRaw] Exception: %s", getClass(), e));
        }
        return ret;
    }

    /**
     * uid and flags are not passed to put. UidKeyStoreHelper overrides this method to pass them
     * on.
     */
    @Override
    public boolean insertKeyPairRaw(String key, byte[] bytes, int uid, int flags) {
        boolean ok = false;

        try {
            ok = KeyStore.getInstance().put(key, bytes);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][insertKeyPairRaw] Exception: %s", getClass(), e));
        }

        return ok;
    }

    @Override
    public boolean removeKeyRaw(String key) {
        boolean ok = false;
        try {
            ok = KeyStore.getInstance().delete(key);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][removeKeyRaw] Exception: %s", getClass(), e));
        }

        return ok;
    }

    /**
     * uid is ignored here. UidKeyStoreHelper overrides this method to pass it to delete.
     */
    @Override
    public boolean removeKeyRaw(String key, int uid) {
        return removeKeyRaw(key);
    }

    @Override
    public boolean resetKeyStore() {
        boolean ok = false;
        try {
            ok = KeyStore.getInstance().reset();
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][resetKeyStore] Exception: %s", getClass(), e));
        }

        return ok;
    }

    /**
     * importPrivateKey is dispatched virtually, so a subclass's import form is used. The pair is
     * recorded only after a successful import, and the KeyPairHelper result is ignored.
     */
    @Override
    public boolean storeKeyPairs(String alias, PrivateKey privateKey,
                                 PublicKey publicKey, int uid, int flags) {
        boolean ok = importPrivateKey(alias, privateKey, uid, flags);
        if (ok) {
            KeyPairHelper keyPairHelper = new KeyPairHelper(this, uid, flags);
            keyPairHelper.storeKeyPair(privateKey.getEncoded(), publicKey.getEncoded());
        }
        return ok;
    }

    @Override
    public void removeKeyPair(PublicKey publicKey, int uid, int flags) {
        KeyPairHelper keyPairHelper = new KeyPairHelper(this, uid, flags);
        keyPairHelper.removeKeyPair(publicKey.getEncoded());
    }

    /**
     * Copies the varargs certificates into an Object[] for PemConverter. For example, two
     * certificates give a two-element array whose conversion is stored as one value under a single
     * CACERT_ key.
     */
    @Override
    public boolean storeCACerts(String alias, int uid, int flags, X509Certificate... caCerts)
            throws IOException, CertificateEncodingException {
        // the legacy PEM converter takes a plain Object array
        Object[] certObjects = new Object[caCerts.length];
        Arrays.asList(caCerts).toArray(certObjects);
        return insertKeyPairRaw("CACERT_" + alias,
                PemConverter.convertToPem(certObjects),
                uid,
                flags);
    }

    @Override
    public boolean storeUserCertificate(String alias, int uid, int flags, X509Certificate userCert)
            throws IOException, CertificateEncodingException {
        return insertKeyPairRaw("USRCERT_" + alias,
                PemConverter.convertToPem(new Object[]{userCert}),
                uid,
                flags);
    }
}
