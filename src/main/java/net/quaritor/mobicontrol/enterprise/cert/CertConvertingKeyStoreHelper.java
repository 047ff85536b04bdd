/*
 * Stores CA and user certificates as PEM bytes from Credentials.convertToPem, under CACERT_ and
 * USRCERT_ prefixed keys through insertKeyPairRaw. Private-key handling and every other operation
 * are inherited from ImportKeyStoreHelper.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.Credentials;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class CertConvertingKeyStoreHelper extends ImportKeyStoreHelper {

    @Override
    public boolean storeCACerts(String alias, int uid, int flags, X509Certificate... caCerts)
            throws IOException, CertificateEncodingException {
        // insertKeyPairRaw is called virtually, so a subclass that overrides it, as
        // UidKeyStoreHelper does, decides whether uid and flags reach the key store.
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
