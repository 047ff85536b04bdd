package android.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the platform's old key store, which API 35 no longer holds: entries by name and uid
 * (blobs from put, keys from importKey), with a password and a lock state.
 */
public class KeyStore {
    public enum State { UNLOCKED, LOCKED, UNINITIALIZED }

    public static final int UID_SELF = -1;
    public static final int FLAG_ENCRYPTED = 1;

    private static final KeyStore INSTANCE = new KeyStore();

    /**
     * Entries, password and lock state live only in this object's memory, so they are lost when
     * the process ends, unlike the platform key store, which keeps them in the system keystore
     * service.
     */
    private final Map<String, byte[]> entries = new HashMap<String, byte[]>();
    private String password;
    private boolean unlocked;

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public synchronized State state() {
        return password == null ? State.UNINITIALIZED : unlocked ? State.UNLOCKED : State.LOCKED;
    }

    public boolean isUnlocked() {
        return state() == State.UNLOCKED;
    }

    /**
     * Sets the password, which unlocks the store.
     */
    public synchronized boolean password(String newPassword) {
        password = newPassword;
        unlocked = true;
        return true;
    }

    public synchronized boolean lock() {
        unlocked = false;
        return password != null;
    }

    public synchronized boolean unlock(String givenPassword) {
        unlocked = password != null && password.equals(givenPassword);
        return unlocked;
    }

    public synchronized boolean reset() {
        entries.clear();
        password = null;
        unlocked = false;
        return true;
    }

    public synchronized byte[] get(String key) {
        byte[] value = entries.get(name(key, UID_SELF));
        return value == null ? null : value.clone();
    }

    public boolean put(String key, byte[] value) {
        return put(key, value, UID_SELF, FLAG_ENCRYPTED);
    }

    public synchronized boolean put(String key, byte[] value, int uid, int flags) {
        return write(key, value, uid, flags);
    }

    public boolean importKey(String keyName, byte[] key) {
        return importKey(keyName, key, UID_SELF, FLAG_ENCRYPTED);
    }

    public synchronized boolean importKey(String keyName, byte[] key, int uid, int flags) {
        return write(keyName, key, uid, flags);
    }

    public boolean delete(String key) {
        return delete(key, UID_SELF);
    }

    public synchronized boolean delete(String key, int uid) {
        return entries.remove(name(key, uid)) != null;
    }

    public boolean delKey(String key) {
        return delKey(key, UID_SELF);
    }

    public synchronized boolean delKey(String key, int uid) {
        return delete(key, uid);
    }

    public String[] saw(String prefix) {
        return list(prefix);
    }

    public synchronized String[] list(String prefix) {
        String start = name(prefix, UID_SELF);
        List<String> names = new ArrayList<String>();
        for (String name : entries.keySet()) {
            if (name.startsWith(start)) {
                names.add(name.substring(start.length()));
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * An encrypted entry is written only while the store is unlocked.
     */
    private boolean write(String key, byte[] value, int uid, int flags) {
        if ((flags & FLAG_ENCRYPTED) != 0 && state() != State.UNLOCKED) {
            return false;
        }
        entries.put(name(key, uid), value.clone());
        return true;
    }

    private static String name(String key, int uid) {
        return (uid == UID_SELF ? "" : uid + "_") + key;
    }
}
