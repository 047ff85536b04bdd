/*
 * Plain stand-in for the system's KeyChain service, which is part of the device: it holds the user's
 * trusted CA certificates and the apps' grants to key aliases in memory. The start and the tests bind it in place of the system's.
 */
package com.android.keychain;

import android.app.Service;
import android.content.Intent;
import android.content.pm.StringParceledListSlice;
import android.os.Binder;
import android.os.IBinder;
import android.security.IKeyChainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class KeyChainService extends Service {
    private final Map<String, byte[]> userCaCertificates = new LinkedHashMap<>();
    private final Set<String> grants = new HashSet<>();

    private final IKeyChainService keyChain = new IKeyChainService.Default() {
        @Override
        public String installCaCertificate(byte[] caCertificate) {
            String alias = "user:" + Integer.toHexString(Arrays.hashCode(caCertificate));
            userCaCertificates.put(alias, caCertificate);
            return alias;
        }

        @Override
        public StringParceledListSlice getUserCaAliases() {
            return new StringParceledListSlice(new ArrayList<>(userCaCertificates.keySet()));
        }

        @Override
        public byte[] getEncodedCaCertificate(String alias, boolean includeDeletedSystem) {
            return userCaCertificates.get(alias);
        }

        @Override
        public boolean deleteCaCertificate(String alias) {
            return userCaCertificates.remove(alias) != null;
        }

        @Override
        public boolean setGrant(int uid, String alias, boolean grant) {
            return grant ? grants.add(uid + ":" + alias) : grants.remove(uid + ":" + alias);
        }

        @Override
        public boolean reset() {
            userCaCertificates.clear();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Binder binder = new Binder();
        binder.attachInterface(keyChain, IKeyChainService.class.getName());
        return binder;
    }
}
