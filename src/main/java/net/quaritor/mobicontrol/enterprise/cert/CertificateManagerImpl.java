/*
 * Implements the certificate manager on top of a trusted CA store helper and a key store helper.
 * Every public operation except the two unlock-related ones first checks that the key store is
 * unlocked, throws IllegalStateException if it is not, and then hands off to a private worker.
 * Installation and deletion each create a fresh CertificateInstaller or CertificateDeleter that
 * shares the same helpers and logger. Aliases are discovered through CACERT_ and USRPKEY_ prefixed
 * key store entries.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.RemoteException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AdbLogTag;
import net.quaritor.mobicontrol.commons.CertificateUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CertificateManagerImpl implements CertificateManager {
    private final TrustedStoreHelper trustedStore;
    private final KeyStoreHelper keyStore;
    private final Logger logger;

    CertificateManagerImpl(@NotNull Context context,
                           @NotNull TrustedStoreHelper storeHelper,
                           @NotNull KeyStoreHelper keyStoreHelper) {
        trustedStore = storeHelper;
        keyStore = keyStoreHelper;
        logger = AdbLogTag.getLogger(context, "soti-mdm-service");
    }

    /**
     * Reports the unlock state without throwing, unlike the guarded operations below.
     */
    @Override
    public boolean isKeyStoreUsable() {
        return keyStore.isKeyStoreUnlocked();
    }

    @Override
    public boolean unlockKeyStore(String password) {
        return keyStore.unlockKeyStore(password);
    }

    @Override
    public boolean installCertificate(String certType, byte[] certData, String certPassword, String certAlias) {
        ensureKeyStoreUnlocked();
        return installCertificateEntry(certType, certData, certPassword, certAlias);
    }

    @Override
    public boolean deleteCertificate(String certType, String certAlias) {
        ensureKeyStoreUnlocked();
        return deleteCertificateEntry(certType, certAlias);
    }

    @Override
    public boolean resetCertificates() {
        ensureKeyStoreUnlocked();
        return resetCertificateStores();
    }

    @Override
    public List<String> listCertificates() {
        ensureKeyStoreUnlocked();
        return listAliases();
    }

    @Override
    @Nullable
    public CertificateMetaInfo getCertificateMetaInfo(String certAlias) throws IOException, CertificateException {
        ensureKeyStoreUnlocked();
        return readCertificateMetaInfo(certAlias);
    }

    @Override
    public boolean isCertificateInstalled(String certAlias) {
        ensureKeyStoreUnlocked();
        return isCertificateAliasPresent(certAlias);
    }

    /**
     * Throws instead of returning false, so a caller of a guarded method gets
     * IllegalStateException rather than a failed result when the store is locked.
     */
    private void ensureKeyStoreUnlocked() {
        if (!keyStore.isKeyStoreUnlocked()) {
            logger.log(Level.WARNING, "KeyStore is not unlocked!");
            throw new IllegalStateException("KeyStore is not unlocked!");
        }
    }

    /**
     * The non-short-circuit | runs both lookups. An alias counts as installed if it has a CA entry
     * or a private key; a USRCERT_ entry alone does not count.
     */
    private boolean isCertificateAliasPresent(String certAlias) {
        return (keyStore.getKeyValueRaw("CACERT_" + certAlias) != null)
                | (keyStore.getKeyValueRaw("USRPKEY_" + certAlias) != null);
    }

    /**
     * The type test is exact and case-sensitive, so "cert" takes the client path. Any exception,
     * including one from a null certType, is logged, and the method returns false.
     */
    private boolean installCertificateEntry(String certType, byte[] certData, String certPassword, String certAlias) {
        boolean ok = false;
        try {
            CertificateInstaller certInstaller = new CertificateInstaller(trustedStore, keyStore, logger);
            if (certType.equals("CERT")) {
                ok = certInstaller.installCaCertificate(certData, certAlias);
            } else {
                ok = certInstaller.installClientCertificate(certData, certPassword, certAlias);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, String.format("Failed installing %s certificate", certType), e);
        }

        return ok;
    }

    private boolean deleteCertificateEntry(String certType, String certAlias) {
        CertificateDeleter certDelete = new CertificateDeleter(trustedStore, keyStore, logger);

        logger.log(Level.WARNING, String.format("Deleting certificate {type=%s, name=%s} ..", certType, certAlias));
        // Unlike installation, this type comparison is not inside a try block. Any type other than
        // exactly "CERT" is deleted as a client certificate.
        return certType.equals("CERT") ?
                certDelete.deleteCaCertificate(certAlias) :
                certDelete.deleteClientCertificate(certAlias);
    }

    /**
     * The trusted store is reset first. Using & makes the result true only when both resets
     * succeed. A RemoteException thrown before the key store reset leaves the key store untouched
     * and returns false.
     */
    private boolean resetCertificateStores() {
        boolean ok = false;
        try {
            ok = trustedStore.resetTrustedAndroidCAStore();
            ok = keyStore.resetKeyStore() & ok;
        } catch (RemoteException e) {
            logger.log(Level.SEVERE, "Failed erasing certs, err=" + e);
        }
        return ok;
    }

    /**
     * Merges CA aliases and private key aliases into a set, so an alias with both entries appears
     * once. For example, CACERT_ names {a, b} and USRPKEY_ names {b, c} give a, b and c in no
     * fixed order. A null listing is treated as empty.
     */
    private List<String> listAliases() {
        String[] cacertList = keyStore.peekKeysRaw("CACERT_");
        Set<String> aliasSet = new HashSet<>(new ArrayList<>(cacertList == null ?
                Collections.<String>emptyList() :
                Arrays.asList(cacertList)));

        String[] keyList = keyStore.peekKeysRaw("USRPKEY_");
        if ((keyList != null) && (keyList.length > 0)) {
            aliasSet.addAll(Arrays.asList(keyList));
        }

        // Returns the immutable shared empty list when nothing is found, and otherwise a new
        // mutable list.
        return aliasSet.isEmpty() ? Collections.<String>emptyList() : new ArrayList<>(aliasSet);
    }

    /**
     * Prefers the CACERT_ entry and falls back to USRCERT_, so an alias with both reports the CA
     * certificate. Returns null when neither entry exists. The serial number is given in hex, and
     * the validity bounds in epoch milliseconds.
     */
    private CertificateMetaInfo readCertificateMetaInfo(String certAlias) throws CertificateException, IOException {
        byte[] certData = keyStore.getKeyValueRaw("CACERT_" + certAlias);
        if (certData == null) {
            certData = keyStore.getKeyValueRaw("USRCERT_" + certAlias);
        }

        CertificateMetaInfo certMetaInfo = null;

        if (certData != null) {
            X509Certificate cert = CertificateUtils.getCertificateFromData(certData);
            certMetaInfo = new CertificateMetaInfo(certAlias,
                    CertificateUtils.bigIntegerToHexString(cert.getSerialNumber()),
                    cert.getSubjectDN().getName(),
                    cert.getIssuerDN().getName(),
                    cert.getNotBefore().getTime(),
                    cert.getNotAfter().getTime());
        }

        return certMetaInfo;
    }
}
