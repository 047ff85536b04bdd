/*
 * Declares the certificate operations a client reaches: key store state and unlock, install and
 * delete by type and alias, reset, listing, and metadata lookup by alias. Only the metadata lookup
 * declares checked parse and IO exceptions.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

/**
 * Certificate and key store operations of the enterprise service.
 */
public interface CertificateManager {
    boolean isKeyStoreUsable();

    boolean unlockKeyStore(String password);

    boolean installCertificate(String certType, byte[] certData, String certPassword, String certAlias);

    boolean deleteCertificate(String certType, String certAlias);

    boolean resetCertificates();

    List<String> listCertificates();

    CertificateMetaInfo getCertificateMetaInfo(String certAlias) throws IOException, CertificateException;

    boolean isCertificateInstalled(String certAlias);
}
