/*
 * Joins PEM blocks for certificates and private keys, in argument order, into one ASCII byte
 * array; an object of any other type fails the whole call with an IOException.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

/**
 * Writes certificates and private keys as PEM, in the given order, as the old Credentials.convertToPem(Object...) did.
 */
final class PemConverter {
    private PemConverter() {
    }

    static byte[] convertToPem(Object... objects) throws IOException, CertificateEncodingException {
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        for (Object object : objects) {
            String type;
            byte[] encoded;
            if (object instanceof Certificate) {
                type = "CERTIFICATE";
                encoded = ((Certificate) object).getEncoded();
            } else if (object instanceof PrivateKey) {
                type = "PRIVATE KEY";
                encoded = ((PrivateKey) object).getEncoded();
            } else {
                throw new IOException("Cannot write " + object + " as PEM");
            }
            // Base64.DEFAULT wraps long lines and ends with a newline, so the END line starts on
            // its own line. An empty argument list yields an empty array.
            pem.write(("-----BEGIN " + type + "-----\n" + Base64.encodeToString(encoded, Base64.DEFAULT)
                    + "-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
        }
        return pem.toByteArray();
    }
}
