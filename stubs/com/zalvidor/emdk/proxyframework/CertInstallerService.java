/*
 * Plain stand-in for the device vendor's certificate installer (part of the device's SDK): CA
 * certificates per store type, client certificates and private keys, read from DER/PEM data or from a
 * key store that java.security.KeyStore loads in the given format, and the Android key store's password,
 * all in memory. A certificate's info is its encoded form.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CertInstallerService extends Service {
    private final Map<String, Map<String, Certificate>> caCertificates = new HashMap<>();
    private final Map<String, Certificate> clientCertificates = new LinkedHashMap<>();
    private final Map<String, Key> privateKeys = new LinkedHashMap<>();
    private String keyStorePassword;
    private boolean keyStoreUnlocked;

    private final ICertInstallerService.Stub binder = new ICertInstallerService.Stub() {
        @Override
        public boolean installCACertificate(String alias, byte[] cert, String storeType) {
            try {
                caStore(storeType).put(alias, parse(cert));
                return true;
            } catch (CertificateException e) {
                return false;
            }
        }

        @Override
        public int installCACertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat, String storeType) {
            int count = 0;
            try {
                KeyStore store = load(keyStore, keyStorePassword, keyStoreFormat);
                for (String alias : Collections.list(store.aliases())) {
                    if (store.isCertificateEntry(alias)) {
                        caStore(storeType).put(alias, store.getCertificate(alias));
                        count++;
                    }
                }
            } catch (GeneralSecurityException | IOException e) {
                // a key store that does not load adds nothing more
            }
            return count;
        }

        @Override
        public boolean removeCACertificate(String alias, String storeType) {
            return caStore(storeType).remove(alias) != null;
        }

        @Override
        public boolean installClientCertificate(String alias, byte[] cert) {
            try {
                clientCertificates.put(alias, parse(cert));
                return true;
            } catch (CertificateException e) {
                return false;
            }
        }

        @Override
        public int installClientCertificatesFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat) {
            int count = 0;
            try {
                KeyStore store = load(keyStore, keyStorePassword, keyStoreFormat);
                for (String alias : Collections.list(store.aliases())) {
                    if (store.isKeyEntry(alias) && store.getCertificate(alias) != null) {
                        clientCertificates.put(alias, store.getCertificate(alias));
                        count++;
                    }
                }
            } catch (GeneralSecurityException | IOException e) {
                // a key store that does not load adds nothing more
            }
            return count;
        }

        @Override
        public boolean removeClientCertificate(String alias) {
            return clientCertificates.remove(alias) != null;
        }

        @Override
        public int installPrivateKeysFromKeyStore(byte[] keyStore, String keyStorePassword, String keyStoreFormat) {
            int count = 0;
            try {
                KeyStore store = load(keyStore, keyStorePassword, keyStoreFormat);
                for (String alias : Collections.list(store.aliases())) {
                    if (store.isKeyEntry(alias)) {
                        privateKeys.put(alias, store.getKey(alias, keyStorePassword.toCharArray()));
                        count++;
                    }
                }
            } catch (GeneralSecurityException | IOException e) {
                // a key store that does not load adds nothing more
            }
            return count;
        }

        @Override
        public boolean removePrivateKey(String alias) {
            return privateKeys.remove(alias) != null;
        }

        @Override
        public List<String> getCACertificateList(String storeType) {
            return new ArrayList<>(caStore(storeType).keySet());
        }

        @Override
        public List<String> getClientCertificateList() {
            return new ArrayList<>(clientCertificates.keySet());
        }

        @Override
        public byte[] getCACertificateInfo(String alias, String storeType) {
            return encoded(caStore(storeType).get(alias));
        }

        @Override
        public byte[] getClientCertificateInfo(String alias) {
            return encoded(clientCertificates.get(alias));
        }

        @Override
        public boolean unlockAndroidKeyStore(String password) {
            keyStoreUnlocked = keyStorePassword != null && keyStorePassword.equals(password);
            return keyStoreUnlocked;
        }

        @Override
        public boolean setAndroidKeyStorePassword(String password) {
            keyStorePassword = password;
            keyStoreUnlocked = true;
            return true;
        }

        /**
         * Empties the CA certificates of the store type; the key store's reset also drops the client
         * certificates, the private keys and the password.
         */
        @Override
        public boolean resetFactoryDefault(String storeType) {
            caStore(storeType).clear();
            if ("KeyStore".equals(storeType)) {
                clientCertificates.clear();
                privateKeys.clear();
                keyStorePassword = null;
                keyStoreUnlocked = false;
            }
            return true;
        }
    };

    private Map<String, Certificate> caStore(String storeType) {
        return caCertificates.computeIfAbsent(storeType, type -> new LinkedHashMap<>());
    }

    private static Certificate parse(byte[] cert) throws CertificateException {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
    }

    private static KeyStore load(byte[] keyStore, String password, String format) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(format);
        store.load(new ByteArrayInputStream(keyStore), password.toCharArray());
        return store;
    }

    private static byte[] encoded(Certificate certificate) {
        try {
            return certificate == null ? null : certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
