/*
 * Removes client and CA certificate entries from the key store and, for a CA certificate, its
 * matching entry in the trusted Android CA store. A client deletion removes the private key, then
 * the public key pair record, then the USRCERT_ entry, then any CACERT_ entry under the same
 * alias. Each delete method treats a missing entry as already deleted and returns true. Any
 * exception is caught and logged, and the method returns whatever result had been reached up to
 * that point.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;

import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.CertificateUtils;

final class CertificateDeleter {
    private final TrustedStoreHelper trustedStore;
    private final KeyStoreHelper keyStore;
    private final Logger logger;

    CertificateDeleter(TrustedStoreHelper storeHelper, KeyStoreHelper keyStoreHelper, Logger logger) {
        this.trustedStore = storeHelper;
        this.keyStore = keyStoreHelper;
        this.logger = logger;
    }

    /**
     * Only aliases listed under the USRPKEY_ prefix count as client certificates, and the bare
     * alias is compared with the listed names. A successful call returns the outcome of the
     * USRCERT_ removal.
     */
    boolean deleteClientCertificate(String name) {
        boolean ok = false;

        try {
            String[] keyList = keyStore.peekKeysRaw("USRPKEY_");
            if ((keyList != null) && Arrays.asList(keyList).contains(name)) {
                ok = keyStore.removePrivateKey(name);
                if (ok) {
                    // The key pair record is found through USRCERT_, so it goes first.
                    removePublicKeyPair(name);
                    ok = keyStore.removeKeyRaw("USRCERT_" + name);
                    // The result is ignored. A client alias with no CA entry makes this return
                    // true, and a failure here does not change ok.
                    deleteCaCertificate(name);
                }
            } else {
                logger.warning(String.format("[deleteClientCertificate] ++ Cert [alias=%s] not found!", name));
                ok = true;
            }

        } catch (Exception e) {
            logger.severe(String.format("Failed deleting certificate [alias=%s], err=%s", name, e));
        }

        logger.info(String.format("[deleteClientCertificate] Cert {alias=%s} result=%s", name, ok));

        return ok;
    }

    /**
     * The stored PEM is parsed before the CACERT_ entry is removed, so its serial number is still
     * available afterwards for finding the trusted-store alias.
     */
    boolean deleteCaCertificate(String name) {
        boolean ok = false;

        try {
            byte[] certData = keyStore.getKeyValueRaw("CACERT_" + name);
            if (certData == null) {
                logger.warning(String.format("[deleteCaCertificate] ++ Cert {alias=%s} data not found!", name));
                return true;
            }

            X509Certificate certificate = CertificateUtils.getCertificateFromData(certData);

            ok = keyStore.removeKeyRaw("CACERT_" + name);
            if (ok) {
                // The serial number, as a hex string, is the lookup key into the trusted store.
                // The trusted copy is removed only when the key store removal succeeded.
                Optional<String> oAlias = trustedStore.findInTrustedAndroidCAStore(
                        CertificateUtils.bigIntegerToHexString(certificate.getSerialNumber()));
                if (oAlias.isPresent()) {
                    String alias = oAlias.get();
                    logger.info(String.format("deleting %s {friendly alias=%s} from trusted user CA list ..", alias, name));
                    trustedStore.removeFromTrustedAndroidCAStore(alias);
                }
            }
        } catch (Exception e) {
            logger.severe(String.format("Failed deleting certificate [alias=%s], err=%s", name, e));
        }

        logger.info(String.format("[deleteCaCertificate] Cert {alias=%s} result=%s", name, ok));

        return ok;
    }

    /**
     * Parses the USRCERT_ bytes as X.509 and has the key store helper drop the key pair record
     * addressed by the certificate's public key. Missing or empty data is skipped without a log.
     * This must run while USRCERT_ still exists.
     */
    private void removePublicKeyPair(String aliasName) throws CertificateException {
        byte[] mbytes = keyStore.getKeyValueRaw("USRCERT_" + aliasName);
        if ((mbytes != null) && (mbytes.length > 0)) {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            final Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(mbytes));
            if (cert != null) {
                // Uses UID_SELF and flags 0, as the single-argument remove overloads in the direct
                // helper do.
                keyStore.removeKeyPair(cert.getPublicKey(), KeyStore.UID_SELF, 0);
            }
        }
    }
}
