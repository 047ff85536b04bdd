/*
 * Changes only private-key import and removal relative to LegacyKeyStoreHelper: it uses
 * KeyStore.importKey with the encoded key bytes and KeyStore.delKey under the USRPKEY_ prefix.
 * Neither passes uid or flags. Any exception is logged with Log.wtf and reported as false.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.security.KeyStore;
import android.util.Log;

import java.security.PrivateKey;

class ImportKeyStoreHelper extends LegacyKeyStoreHelper {

    @Override
    public boolean importPrivateKey(String alias, PrivateKey privatekey, int uid, int flags) {
        boolean ok = false;

        try {
            ok = KeyStore.getInstance().importKey("USRPKEY_" + alias, privatekey.getEncoded());
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][importPrivateKey] Exception: %s", getClass(), e));
        }

        return ok;
    }

    /**
     * The inherited removePrivateKey(alias, uid) forwards to this override, so both forms end up
     * using delKey.
     */
    @Override
    public boolean removePrivateKey(String alias) {
        boolean ok = false;

        try {
            ok = KeyStore.getInstance().delKey("USRPKEY_" + alias);
        } catch (Exception e) {
            Log.wtf("soti-mdm-service", String.format("[%s][removePrivateKey] Exception: %s", getClass(), e));
        }

        return ok;
    }
}
