/*
 * Plain stand-in for the device vendor's secure storage service (part of the device's SDK): encryption
 * keys, encrypted file systems (kept as records with their key, mount point, size and mount state) and
 * the SD card's encryption, all in memory.
 */
package com.zalvidor.emdk.securestorage;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecureStorageService extends Service {
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final Map<String, Bundle> fileSystems = new LinkedHashMap<>();
    private String sdcardKeyName;
    private final boolean sdcardMounted = true;

    private final ISecureStorageService.Stub binder = new ISecureStorageService.Stub() {
        @Override
        public boolean checkEfsMountStatus(String efsName, String apiType) {
            return fileSystems.containsKey(efsName) && fileSystems.get(efsName).getBoolean("mounted");
        }

        @Override
        public boolean createEfs(String efsName, String storageType, String keyName, String mountPath, boolean autoMount, long efsSize) {
            if (fileSystems.containsKey(efsName) || !keys.containsKey(keyName)) {
                return false;
            }
            Bundle efs = new Bundle();
            efs.putString("name", efsName);
            efs.putString("type", storageType);
            efs.putString("key", keyName);
            efs.putString("mountPoint", mountPath);
            efs.putLong("size", efsSize);
            efs.putBoolean("mounted", autoMount);
            fileSystems.put(efsName, efs);
            return true;
        }

        @Override
        public boolean deleteEfs(String efsName, String apiType) {
            return fileSystems.remove(efsName) != null;
        }

        @Override
        public boolean encryptSdcard(String keyName) {
            if (!keys.containsKey(keyName)) {
                return false;
            }
            sdcardKeyName = keyName;
            return true;
        }

        @Override
        public boolean formatSdcard() {
            sdcardKeyName = null;
            return true;
        }

        @Override
        public List<Bundle> getEfsList(String apiType) {
            List<Bundle> list = new ArrayList<>();
            for (Bundle efs : fileSystems.values()) {
                if (apiType == null || apiType.equals(efs.getString("type"))) {
                    list.add(new Bundle(efs));
                }
            }
            return list;
        }

        @Override
        public List<Bundle> getKeyList() {
            List<Bundle> list = new ArrayList<>();
            for (String name : keys.keySet()) {
                Bundle key = new Bundle();
                key.putString("name", name);
                list.add(key);
            }
            return list;
        }

        @Override
        public boolean getSdcardEncryptionState() {
            return sdcardKeyName != null;
        }

        @Override
        public String getSdcardEncryptedKeyName() {
            return sdcardKeyName;
        }

        @Override
        public boolean installEncryptKey(String keyName, String privateKey) {
            return keys.putIfAbsent(keyName, privateKey) == null;
        }

        @Override
        public boolean isSdcardMounted() {
            return sdcardMounted;
        }

        @Override
        public boolean mountEfs(String efsName, String apiTypeName) {
            return setMounted(efsName, true);
        }

        @Override
        public boolean revokeEncryptKey(String keyName) {
            return keys.remove(keyName) != null;
        }

        @Override
        public boolean unmountEfs(String efsName, String apiTypeName) {
            return setMounted(efsName, false);
        }

        private boolean setMounted(String efsName, boolean mounted) {
            if (!fileSystems.containsKey(efsName)) {
                return false;
            }
            fileSystems.get(efsName).putBoolean("mounted", mounted);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
