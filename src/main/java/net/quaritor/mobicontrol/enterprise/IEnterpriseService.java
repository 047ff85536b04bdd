/*
 * Defines the cross-process contract of an enterprise device-management service and both ends of
 * its Binder transport. The service offers callback registration, an admin switch, keystore and
 * certificate handling, VPN profiles, email accounts and per-package runtime permissions. A client
 * gets an object from Stub.asInterface: in the same process that is the implementation itself, and
 * across processes it is a Proxy. Proxy packs each call's arguments into a Parcel and sends it
 * under a numeric transaction code. Stub.onTransact reads those arguments back in the same order,
 * calls the implementation and writes an exception header followed by the result. Any change to
 * the argument order or the codes must be made on both sides at once.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.cert.CertificateMetaInfo;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

/**
 * Every method can throw RemoteException because a Proxy call may cross a process boundary. When
 * the caller holds the local implementation, each method is a plain Java call.
 */
public interface IEnterpriseService extends IInterface {
    /**
     * The callback is sent as a strong binder, so the service receives an object it can call back
     * into. A null callback is sent as a null binder.
     */
    void registerCallback(IEnterpriseCallback callback) throws RemoteException;

    void unregisterCallback(IEnterpriseCallback callback) throws RemoteException;

    void setAdminEnabled(boolean enabled) throws RemoteException;

    boolean isAdminEnabled() throws RemoteException;

    boolean isKeyStoreUsable() throws RemoteException;

    /**
     * The password string is written into the request Parcel unchanged. The boolean reply is
     * decoded as nonzero meaning true.
     */
    boolean unlockKeyStore(String passwordString) throws RemoteException;

    /**
     * The four arguments travel in declaration order: alias string, byte array, password string,
     * name string. Stub reads them back in that same order.
     */
    boolean installCertificate(String alias, byte[] bytes, String passwordString,
                               String name) throws RemoteException;

    boolean deleteCertificate(String alias, String id) throws RemoteException;

    boolean resetCertificates() throws RemoteException;

    boolean isCertificateInstalled(String alias) throws RemoteException;

    List<String> listCertificates() throws RemoteException;

    CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException;

    /**
     * A null profile is allowed. It is sent as a 0 presence marker with no body, and the
     * implementation receives null.
     */
    boolean setVpnProfile(VpnProfileInfo profileInfo) throws RemoteException;

    boolean deleteVpnProfile(String vpnName) throws RemoteException;

    List<VpnProfileInfo> listVpnProfiles() throws RemoteException;

    String getDeviceExchangeId() throws RemoteException;

    boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo popImapEmail)
            throws RemoteException;

    boolean setEASEmailAccount(EasEmailAccountInfo easEmailInfo)
            throws RemoteException;

    /**
     * Both strings are sent in this order, and Stub passes them on in that order.
     */
    boolean isAccountAvailable(String accountName, String accountType) throws RemoteException;

    int getEmailAccountsSize() throws RemoteException;

    /**
     * The result travels as a 64-bit long, so both sides must use writeLong and readLong rather
     * than the int accessors.
     */
    long getEmailAccountId(String id) throws RemoteException;

    void deleteEmailAccount(String accountId, String accountType) throws RemoteException;

    /**
     * The int result is passed through unchanged. Its meaning is defined by the implementation,
     * not by this transport.
     */
    int checkPermission(String permission, String packageName) throws RemoteException;

    void grantPermission(String packageName, String permission) throws RemoteException;

    void revokePermission(String packageName, String permission) throws RemoteException;

    /**
     * The two ints are sent as raw values after the two strings, and neither side checks or
     * interprets them.
     */
    void setPermissionFlags(String permission, String packageName, int grant,
                            int revoke) throws RemoteException;

    /**
     * Service-side base class. An implementation extends it, supplies the interface methods and
     * hands the Stub out as its IBinder. Incoming transactions arrive through onTransact.
     */
    public static abstract class Stub extends Binder implements IEnterpriseService {
        /**
         * The interface token. Proxy writes it first into every request, and enforceInterface
         * checks it on every call. It is also the key that queryLocalInterface uses, so both peers
         * must agree on it exactly.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.enterprise.IEnterpriseService";
        /**
         * Transaction codes run from 1 to 26, one per method, and each value is used once. Stub's
         * switch and Proxy's transact calls both depend on them. A peer built with different
         * numbers would reach the wrong method or fall into the default branch.
         */
        static final int TRANSACTION_checkPermission = 23;
        static final int TRANSACTION_deleteCertificate = 8;
        static final int TRANSACTION_deleteEmailAccount = 22;
        static final int TRANSACTION_deleteVpnProfile = 14;
        static final int TRANSACTION_getCertificateMetaInfo = 12;
        static final int TRANSACTION_getDeviceExchangeId = 16;
        static final int TRANSACTION_getEmailAccountId = 21;
        static final int TRANSACTION_getEmailAccountsSize = 20;
        static final int TRANSACTION_grantPermission = 24;
        static final int TRANSACTION_installCertificate = 7;
        static final int TRANSACTION_isAccountAvailable = 19;
        static final int TRANSACTION_isAdminEnabled = 4;
        static final int TRANSACTION_isCertificateInstalled = 10;
        static final int TRANSACTION_isKeyStoreUsable = 5;
        static final int TRANSACTION_listCertificates = 11;
        static final int TRANSACTION_listVpnProfiles = 15;
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_resetCertificates = 9;
        static final int TRANSACTION_revokePermission = 25;
        static final int TRANSACTION_setAdminEnabled = 3;
        static final int TRANSACTION_setEASEmailAccount = 18;
        static final int TRANSACTION_setPOPIMAPEmailAccount = 17;
        static final int TRANSACTION_setPermissionFlags = 26;
        static final int TRANSACTION_setVpnProfile = 13;
        static final int TRANSACTION_unlockKeyStore = 6;
        static final int TRANSACTION_unregisterCallback = 2;

        /**
         * attachInterface ties this object to the descriptor. This lets queryLocalInterface in the
         * same process return it directly instead of routing through a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder owned by this process yields the implementation itself,
         * so calls skip parceling entirely. Any other binder is wrapped in a new Proxy on every
         * call.
         */
        public static IEnterpriseService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards against a local interface registered under the same
            // descriptor but of another type. In that case the code falls through to a Proxy.
            if ((iinterface != null) && ((iinterface instanceof IEnterpriseService)))
                return ((IEnterpriseService) iinterface);
            return new Proxy(binder);
        }

        /**
         * The Stub is itself the Binder, so it returns itself.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every interface case follows the same steps: verify the token, read the arguments in the
         * order Proxy wrote them, call the implementation, write the no-exception header, then
         * write any result. If the reads are reordered relative to the writes, values land in the
         * wrong parameters.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // This stays true for every code this switch knows. Only the default branch can turn
            // it false, through the superclass's answer.
            boolean handled = true;
            switch (code) {
                default:
                    // Codes outside this interface go to Binder's own handling, which covers
                    // framework-defined transactions and reports false for unknown ones.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                // Answers a framework query for the interface name. No token check is done here,
                // because this request carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_registerCallback:
                    // Throws SecurityException when the incoming token is not this interface's
                    // descriptor. The arguments are never read in that case.
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface on the received binder gives either the caller's local callback
                    // object or a callback Proxy, depending on which process owns it.
                    registerCallback(IEnterpriseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IEnterpriseCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_setAdminEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    // Proxy encodes the boolean as 1 or 0, and any nonzero int counts as true.
                    setAdminEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_isAdminEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    boolean adminEnabled = isAdminEnabled();
                    reply.writeNoException();
                    // Booleans go back as 1 or 0. Proxy treats any nonzero value as true.
                    reply.writeInt(adminEnabled ? 1 : 0);
                    break;
                case TRANSACTION_isKeyStoreUsable:
                    data.enforceInterface(DESCRIPTOR);
                    boolean keyStoreUsable = isKeyStoreUsable();
                    reply.writeNoException();
                    reply.writeInt(keyStoreUsable ? 1 : 0);
                    break;
                case TRANSACTION_unlockKeyStore:
                    data.enforceInterface(DESCRIPTOR);
                    boolean keyStoreUnlocked = unlockKeyStore(data.readString());
                    reply.writeNoException();
                    reply.writeInt(keyStoreUnlocked ? 1 : 0);
                    break;
                case TRANSACTION_installCertificate:
                    data.enforceInterface(DESCRIPTOR);
                    // The order is string, byte array, string, string, matching
                    // Proxy.installCertificate. createByteArray reads the length-prefixed array
                    // written by writeByteArray.
                    String certType = data.readString();
                    byte[] certData = data.createByteArray();
                    String certPassword = data.readString();
                    String certName = data.readString();
                    boolean certificateInstalled = installCertificate(certType, certData, certPassword, certName);
                    reply.writeNoException();
                    reply.writeInt(certificateInstalled ? 1 : 0);
                    break;
                case TRANSACTION_deleteCertificate:
                    data.enforceInterface(DESCRIPTOR);
                    String certTypeToDelete = data.readString();
                    String certNameToDelete = data.readString();
                    boolean certificateDeleted = deleteCertificate(certTypeToDelete, certNameToDelete);
                    reply.writeNoException();
                    reply.writeInt(certificateDeleted ? 1 : 0);
                    break;
                case TRANSACTION_resetCertificates:
                    data.enforceInterface(DESCRIPTOR);
                    boolean certificatesReset = resetCertificates();
                    reply.writeNoException();
                    reply.writeInt(certificatesReset ? 1 : 0);
                    break;
                case TRANSACTION_isCertificateInstalled:
                    data.enforceInterface(DESCRIPTOR);
                    boolean certificatePresent = isCertificateInstalled(data.readString());
                    reply.writeNoException();
                    reply.writeInt(certificatePresent ? 1 : 0);
                    break;
                case TRANSACTION_listCertificates:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> certificates = listCertificates();
                    reply.writeNoException();
                    reply.writeStringList(certificates);
                    break;
                case TRANSACTION_getCertificateMetaInfo:
                    data.enforceInterface(DESCRIPTOR);
                    CertificateMetaInfo certificateMetaInfo = getCertificateMetaInfo(data.readString());
                    reply.writeNoException();
                    // A leading int marks presence, 1 followed by the object or 0 alone for null.
                    // Proxy reads this marker before deciding whether to unparcel.
                    if (certificateMetaInfo != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value.
                        certificateMetaInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    break;
                case TRANSACTION_setVpnProfile:
                    data.enforceInterface(DESCRIPTOR);
                    VpnProfileInfo vpnProfileInfo = null;
                    // Reads the presence marker Proxy wrote. For example, Proxy called with null
                    // writes 0, so vpnProfileInfo stays null and the implementation receives null.
                    if (data.readInt() != 0) {
                        vpnProfileInfo = VpnProfileInfo.CREATOR.createFromParcel(data);
                    }
                    boolean vpnProfileSet = setVpnProfile(vpnProfileInfo);
                    reply.writeNoException();
                    reply.writeInt(vpnProfileSet ? 1 : 0);
                    break;
                case TRANSACTION_deleteVpnProfile:
                    data.enforceInterface(DESCRIPTOR);
                    boolean vpnProfileDeleted = deleteVpnProfile(data.readString());
                    reply.writeNoException();
                    reply.writeInt(vpnProfileDeleted ? 1 : 0);
                    break;
                case TRANSACTION_listVpnProfiles:
                    data.enforceInterface(DESCRIPTOR);
                    List<VpnProfileInfo> vpnProfiles = listVpnProfiles();
                    reply.writeNoException();
                    // writeTypedList writes a count, then each element with a per-element marker.
                    // A null list is written as a count of -1, which Proxy's createTypedArrayList
                    // turns back into null.
                    reply.writeTypedList(vpnProfiles);
                    break;
                case TRANSACTION_getDeviceExchangeId:
                    data.enforceInterface(DESCRIPTOR);
                    String deviceExchangeId = getDeviceExchangeId();
                    reply.writeNoException();
                    // The string may be null. Parcel carries null strings distinctly from empty
                    // ones.
                    reply.writeString(deviceExchangeId);
                    break;
                case TRANSACTION_setPOPIMAPEmailAccount:
                    data.enforceInterface(DESCRIPTOR);
                    PopImapEmailAccountInfo popImapAccountInfo = null;
                    // Same presence-marker scheme as the VPN case. A 0 means the implementation
                    // receives null.
                    if (data.readInt() != 0) {
                        popImapAccountInfo = PopImapEmailAccountInfo.CREATOR.createFromParcel(data);
                    }
                    boolean popImapAccountSet = setPOPIMAPEmailAccount(popImapAccountInfo);
                    reply.writeNoException();
                    reply.writeInt(popImapAccountSet ? 1 : 0);
                    break;
                case TRANSACTION_setEASEmailAccount:
                    data.enforceInterface(DESCRIPTOR);
                    EasEmailAccountInfo easAccountInfo = null;
                    // Same presence-marker scheme. A nonzero marker is followed by the EAS account
                    // body.
                    if (data.readInt() != 0) {
                        easAccountInfo = EasEmailAccountInfo.CREATOR.createFromParcel(data);
                    }
                    boolean easAccountSet = setEASEmailAccount(easAccountInfo);
                    reply.writeNoException();
                    reply.writeInt(easAccountSet ? 1 : 0);
                    break;
                case TRANSACTION_isAccountAvailable:
                    data.enforceInterface(DESCRIPTOR);
                    String accountName = data.readString();
                    String accountType = data.readString();
                    boolean accountAvailable = isAccountAvailable(accountName, accountType);
                    reply.writeNoException();
                    reply.writeInt(accountAvailable ? 1 : 0);
                    break;
                case TRANSACTION_getEmailAccountsSize:
                    data.enforceInterface(DESCRIPTOR);
                    int emailAccountsSize = getEmailAccountsSize();
                    reply.writeNoException();
                    reply.writeInt(emailAccountsSize);
                    break;
                case TRANSACTION_getEmailAccountId:
                    data.enforceInterface(DESCRIPTOR);
                    // Written back with writeLong to match Proxy's readLong.
                    long emailAccountId = getEmailAccountId(data.readString());
                    reply.writeNoException();
                    reply.writeLong(emailAccountId);
                    break;
                case TRANSACTION_deleteEmailAccount:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString fills the
                    // first parameter. This matches Proxy writing accountId before accountType.
                    deleteEmailAccount(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_checkPermission:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation matches Proxy's write order: the permission string
                    // first, then the package name.
                    int permissionState = checkPermission(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(permissionState);
                    break;
                case TRANSACTION_grantPermission:
                    data.enforceInterface(DESCRIPTOR);
                    // Proxy writes the package name first, and left-to-right evaluation passes it
                    // as the first argument.
                    grantPermission(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_revokePermission:
                    data.enforceInterface(DESCRIPTOR);
                    revokePermission(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setPermissionFlags:
                    data.enforceInterface(DESCRIPTOR);
                    // The four values are read in the order Proxy wrote them and are passed on in
                    // that same order.
                    String flagsPackageName = data.readString();
                    String flagsPermission = data.readString();
                    int masks = data.readInt();
                    int values = data.readInt();
                    setPermissionFlags(flagsPackageName, flagsPermission, masks, values);
                    reply.writeNoException();
                }

            // A false return tells the Binder framework the code was not recognised.
            return handled;
        }

        private static class Proxy implements IEnterpriseService {
            /**
             * The remote service's binder, set once at construction. Every call is sent through
             * it.
             */
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            /**
             * Returns the wrapped remote binder, not the Proxy. Passing it to asInterface again
             * therefore yields another Proxy for the same service.
             */
            public IBinder asBinder() {
                return remote;
            }

            public void registerCallback(IEnterpriseCallback callback)
                    throws RemoteException {
                // Parcels come from a shared pool. The finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder callbackBinder = null;
                    // A null callback is sent as a null binder, and the service side receives null
                    // after asInterface.
                    if (callback != null)
                        callbackBinder = callback.asBinder();
                    data.writeStrongBinder(callbackBinder);

                    // Flags 0 makes this a two-way call. The thread waits for the service to
                    // finish and fill the reply.
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply header. This has to
                    // come before any result is read, because the header precedes the result.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(IEnterpriseCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IBinder callbackBinder = null;
                    if (callback != null)
                        callbackBinder = callback.asBinder();
                    data.writeStrongBinder(callbackBinder);

                    // Same encoding as registerCallback, so the service receives a binder it can
                    // compare with one it registered earlier.
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAdminEnabled(boolean enabled)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, and Stub treats any nonzero value as true.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setAdminEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isAdminEnabled()
                    throws RemoteException {
                // flag starts true and is returned immediately when the reply int is nonzero,
                // otherwise it is set to false. For example, a reply of 1 returns true, and a
                // reply of 0 reaches the final return with false. In both paths finally recycles
                // the Parcels first.
                boolean flag = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isAdminEnabled, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return flag;
                    flag = false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return flag;
            }

            public boolean isKeyStoreUsable()
                    throws RemoteException {
                // The default false stays unless the service replies with a nonzero int.
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isKeyStoreUsable, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean unlockKeyStore(String passwordString)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The password is written as an ordinary string into the request Parcel.
                    _data.writeString(passwordString);
                    this.remote.transact(TRANSACTION_unlockKeyStore, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean installCertificate(String alias, byte[] bytes, String passwordString, String name)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(alias);
                    // writeByteArray writes a length followed by the bytes, and a null array is
                    // accepted.
                    _data.writeByteArray(bytes);
                    _data.writeString(passwordString);
                    _data.writeString(name);
                    this.remote.transact(TRANSACTION_installCertificate, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean deleteCertificate(String alias, String id)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(alias);
                    _data.writeString(id);
                    // Two strings in order, alias then id, matching the Stub's two reads.
                    this.remote.transact(TRANSACTION_deleteCertificate, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean resetCertificates()
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the request holds only the interface token.
                    this.remote.transact(TRANSACTION_resetCertificates, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isCertificateInstalled(String alias)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(alias);
                    this.remote.transact(TRANSACTION_isCertificateInstalled, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<String> listCertificates()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_listCertificates, _data, _reply, 0);
                    _reply.readException();
                    // Reads the list written by writeStringList. A list sent as null comes back as
                    // null rather than empty.
                    List<String> certInfo = _reply.createStringArrayList();
                    return certInfo;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public CertificateMetaInfo getCertificateMetaInfo(String alias)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(alias);
                    this.remote.transact(TRANSACTION_getCertificateMetaInfo, _data, _reply, 0);
                    _reply.readException();
                    CertificateMetaInfo result;
                    // Checks the presence marker. A 0 yields null without touching the rest of the
                    // reply.
                    if (_reply.readInt() != 0) {
                        result = CertificateMetaInfo.CREATOR.createFromParcel(_reply);
                    } else
                        result = null;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setVpnProfile(VpnProfileInfo profileInfo)
                    throws RemoteException {
                // result first serves as the presence marker and is later replaced by the
                // service's answer. A non-null profile writes 1 plus its body, and null writes
                // only 0. Either way, the value returned is the reply int decoded as nonzero
                // meaning true.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (profileInfo != null) {
                        _data.writeInt(result ? 1 : 0);
                        // Flags 0 marks an ordinary argument write, as opposed to a return value.
                        profileInfo.writeToParcel(_data, 0);
                    } else {
                        result = false;
                        _data.writeInt(result ? 1 : 0);
                    }
                    this.remote.transact(TRANSACTION_setVpnProfile, _data, _reply, 0);
                    _reply.readException();
                    // The marker value is discarded here. Only the service's reply decides the
                    // return.
                    result = _reply.readInt() != 0;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean deleteVpnProfile(String vpnName)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(vpnName);
                    this.remote.transact(TRANSACTION_deleteVpnProfile, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public List<VpnProfileInfo> listVpnProfiles()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_listVpnProfiles, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each profile through VpnProfileInfo.CREATOR. A count of -1 from a
                    // null list gives null.
                    List<VpnProfileInfo> vpnProfile = _reply.createTypedArrayList(VpnProfileInfo.CREATOR);
                    return vpnProfile;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDeviceExchangeId()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getDeviceExchangeId, _data, _reply, 0);
                    _reply.readException();
                    // Returns whatever string the service wrote, including null.
                    String result = _reply.readString();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo popImapEmail)
                    throws RemoteException {
                // Same scheme as setVpnProfile: 1 plus the account body for non-null, 0 alone for
                // null. The reply then overwrites result.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (popImapEmail != null) {
                        _data.writeInt(result ? 1 : 0);
                        popImapEmail.writeToParcel(_data, 0);
                    } else {
                        result = false;
                        _data.writeInt(result ? 1 : 0);
                    }
                    this.remote.transact(TRANSACTION_setPOPIMAPEmailAccount, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setEASEmailAccount(EasEmailAccountInfo easEmailInfo)
                    throws RemoteException {
                // Same marker-then-reply pattern as setPOPIMAPEmailAccount, applied to the EAS
                // account object.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (easEmailInfo != null) {
                        _data.writeInt(result ? 1 : 0);
                        easEmailInfo.writeToParcel(_data, 0);
                    } else {
                        result = false;
                        _data.writeInt(result ? 1 : 0);
                    }
                    this.remote.transact(TRANSACTION_setEASEmailAccount, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readInt() != 0;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isAccountAvailable(String accountName, String accountType)
                    throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The name is written before the type, and Stub reads them back in this order.
                    _data.writeString(accountName);
                    _data.writeString(accountType);
                    this.remote.transact(TRANSACTION_isAccountAvailable, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        result = true;

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getEmailAccountsSize()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getEmailAccountsSize, _data, _reply, 0);
                    _reply.readException();
                    // The int is passed back untouched from the implementation.
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long getEmailAccountId(String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    this.remote.transact(TRANSACTION_getEmailAccountId, _data, _reply, 0);
                    _reply.readException();
                    // readLong must match the Stub's writeLong. Reading an int here would return
                    // only part of the value.
                    long result = _reply.readLong();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deleteEmailAccount(String accountId, String accountType)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // accountId first, then accountType, matching the Stub's left-to-right
                    // readString calls.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountId);
                    _data.writeString(accountType);
                    this.remote.transact(TRANSACTION_deleteEmailAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int checkPermission(String permission, String packageName)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The permission is written before the package name. This is the reverse of
                    // grantPermission and revokePermission, and the Stub passes them on in this
                    // same order.
                    _data.writeString(permission);
                    _data.writeString(packageName);
                    this.remote.transact(TRANSACTION_checkPermission, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void grantPermission(String packageName, String permission)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The package name is written before the permission. The Stub reads and passes
                    // them in that order.
                    _data.writeString(packageName);
                    _data.writeString(permission);
                    this.remote.transact(TRANSACTION_grantPermission, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void revokePermission(String packageName, String permission)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same order as grantPermission: package name, then permission.
                    _data.writeString(packageName);
                    _data.writeString(permission);
                    this.remote.transact(TRANSACTION_revokePermission, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setPermissionFlags(String permission, String packageName, int grant, int revoke)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The request holds the token, two strings, then the two ints, in the exact
                    // order the Stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(permission);
                    _data.writeString(packageName);
                    _data.writeInt(grant);
                    _data.writeInt(revoke);
                    this.remote.transact(TRANSACTION_setPermissionFlags, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
