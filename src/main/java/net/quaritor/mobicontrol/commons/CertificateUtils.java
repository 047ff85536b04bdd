/*
 * Converts bytes and big integers to uppercase hex and parses certificate material from byte
 * arrays. bytesToHexString formats each byte as two hex digits. The two loaders wrap the input
 * bytes in a stream, hand it to the platform KeyStore or CertificateFactory, and close the stream
 * in a finally block whether parsing succeeds or throws.
 */
package net.quaritor.mobicontrol.commons;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.Nullable;

public final class CertificateUtils {
	private static final String TYPE_PKCS12 = "PKCS12";

	private CertificateUtils() {}

	@Nullable
	public static String bytesToHexString(byte[] digestBytes) {
		// Null input returns null; an empty array gives an empty string.
		String resultStr = null;
		if (digestBytes != null) {
			StringBuilder result = new StringBuilder(digestBytes.length * 2);
			for (byte b : digestBytes) {
				// %02X pads and uppercases each byte, so 0x0A becomes "0A" and -1 becomes "FF".
				// The result is always twice the array length.
				result.append(String.format("%02X", b));
			}
			resultStr = result.toString();
		}
		return resultStr;
	}

    /**
     * Get the String represented by the BigInteger via Hexadecimal.
     */
    public static String bigIntegerToHexString(BigInteger number) {
        // BigInteger.toByteArray is two's-complement with a sign byte, so 255 gives the bytes 00
        // FF and the string "00FF", not "FF".
        return CertificateUtils.bytesToHexString(number.toByteArray());
    }

	/**
	 * Gets java key store
	 *
	 * @param certResponseData data
	 * @param keyStoreProtection keyStoreProtection
	 * @return KeyStore
	 * @throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
	 */
	public static KeyStore getPrivateKeyStore(byte[] certResponseData, KeyStore.PasswordProtection keyStoreProtection)
			throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

		ByteArrayInputStream keyStream = null;
		try {
			KeyStore result = KeyStore.getInstance(TYPE_PKCS12);
			keyStream =  new ByteArrayInputStream(certResponseData);
			// The PKCS12 store is loaded with the password from the protection object. A wrong
			// password or malformed data makes load throw, and the finally block still closes the
			// stream.
			result.load(keyStream, keyStoreProtection.getPassword());
			return result;
		} finally {
			if (keyStream != null) {
				keyStream.close();
			}
		}
	}


	/**
	 * Returns Certificate from certificate data
	 * @param certificateData Certificate data
	 * @throws CertificateException
	 * @throws IOException
	 */

	public static X509Certificate getCertificateFromData(byte[] certificateData) throws CertificateException, IOException {
		ByteArrayInputStream ins = null;
		try {
			ins = new ByteArrayInputStream(certificateData);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// generateCertificate reads one certificate from the stream, and the X.509 factory's
			// result is cast to X509Certificate.
			return (X509Certificate) cf.generateCertificate(ins);			
		} finally {
			if (ins != null) {
				ins.close();
			}
		}
	}
}
