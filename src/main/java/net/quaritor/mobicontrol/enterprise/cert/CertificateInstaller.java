/*
 * Parses the given certificate data and writes it into the platform key store through
 * KeyStoreHelper; CA certificates also go into the user-trusted store through TrustedStoreHelper.
 * Both installers log the alias and outcome at info level and return whether the store calls
 * succeeded. Parse and encoding errors propagate to the caller.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.Build;
import android.os.RemoteException;
import android.security.KeyStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.commons.CertificateUtils;

/**
 * Installs a CA certificate (DER or PEM) or a PKCS#12 client certificate under the names that CertificateDeleter
 * removes: CACERT_, USRPKEY_ and USRCERT_ with the alias.
 */
class CertificateInstaller {
    private final TrustedStoreHelper trustedStore;
    private final KeyStoreHelper keyStore;
    private final Logger logger;
    /**
     * Entries are stored encrypted only from Jelly Bean MR2 on; earlier API levels pass flag 0.
     */
    private final int flags = Build.VERSION.SDK_INT >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel() ? KeyStore.FLAG_ENCRYPTED : 0;

    CertificateInstaller(TrustedStoreHelper trustedStore, KeyStoreHelper keyStore, Logger logger) {
        this.trustedStore = trustedStore;
        this.keyStore = keyStore;
        this.logger = logger;
    }

    boolean installCaCertificate(byte[] certData, String alias) throws IOException, GeneralSecurityException, RemoteException {
        X509Certificate cert = CertificateUtils.getCertificateFromData(certData);
        // Because && short-circuits, the trusted-store install runs only when the key store write
        // succeeded; a trusted-store failure leaves the key store entry in place.
        boolean ok = keyStore.storeCACerts(alias, KeyStore.UID_SELF, flags, cert) && trustedStore.installInTrustedAndroidCAStore(cert.getEncoded());
        logger.info(String.format("[installCaCertificate] Cert {alias=%s} result=%s", alias, ok));
        return ok;
    }

    boolean installClientCertificate(byte[] pkcs12, String password, String alias) throws IOException, GeneralSecurityException {
        java.security.KeyStore store = CertificateUtils.getPrivateKeyStore(pkcs12, new java.security.KeyStore.PasswordProtection(password.toCharArray()));
        boolean ok = false;
        // Only the first key entry is installed, because the loop breaks on it; a PKCS#12 file
        // with no key entry returns false.
        for (String entryAlias : Collections.list(store.aliases())) {
            if (store.isKeyEntry(entryAlias)) {
                Certificate[] chain = store.getCertificateChain(entryAlias);
                // The chain's first element is taken as the user certificate and the rest as its
                // CA chain. With a chain of 3, element 0 is stored as the user certificate and
                // elements 1 and 2 under the CA name.
                X509Certificate userCert = (X509Certificate) chain[0];
                ok = keyStore.storeKeyPairs(alias, (PrivateKey) store.getKey(entryAlias, password.toCharArray()), userCert.getPublicKey(), KeyStore.UID_SELF, flags)
                        && keyStore.storeUserCertificate(alias, KeyStore.UID_SELF, flags, userCert);
                if (ok && chain.length > 1) {
                    ok = keyStore.storeCACerts(alias, KeyStore.UID_SELF, flags, Arrays.copyOfRange(chain, 1, chain.length, X509Certificate[].class));
                }
                break;
            }
        }
        logger.info(String.format("[installClientCertificate] Cert {alias=%s} result=%s", alias, ok));
        return ok;
    }
}
