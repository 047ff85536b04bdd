/*
 * Carries application-management requests across a binder connection: installing and uninstalling
 * packages, querying install and foreground state, toggling enable, launch, install and uninstall
 * flags, listing packages, reading or removing per-package property info, stopping an app and
 * wiping its data. Stub is the serving side; a subclass supplies the interface methods, and
 * onTransact maps each incoming transaction code to a private helper that checks the interface
 * token, reads the arguments, calls the subclass method and writes the reply. Proxy is the calling
 * side; asInterface hands it out when the binder lives in another process, and each Proxy method
 * packs its arguments into a Parcel and blocks on transact. Both sides must agree on three things:
 * the DESCRIPTOR token, the transaction code numbering, and the order in which each method's
 * arguments and results are written and read.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;

/**
 * Interface for the enterprise application service.
 */
public interface IEnterpriseAppService extends IInterface {
    /**
     * Install a new application from passed package file name.
     * 
     * @param location - application's location to install
     * @param doProfileOwnerInstall - install flag passed to the service
     * @return true if the application has been installed and false if failed
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean installApplication(final String location, final boolean doProfileOwnerInstall) throws RemoteException;

    /**
     * Uninstall application for passed package name
     * 
     * @param packageName application's package name
     * @return true if the application uninstalled and false if failed
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean uninstallApplication(final String packageName) throws RemoteException;

    /**
     * Is application installed
     * 
     * @param packageName application's package name
     * @return true if the application is installed and false if not installed
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean isApplicationInstalled(final String packageName) throws RemoteException;

    /**
     * Is application running in the foreground
     * 
     * @param packageName application's package name
     * @return true if the application is in the foreground and false if not
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean isApplicationForeground(final String packageName) throws RemoteException;

    /**
     * Send enable/disable state for an application.
     * 
     * @param packageName application's package name
     * @param enabled if it's true the application will be enabled
     * @throws RemoteException in case of error when processing a remote call
     */
    void setEnabledApplication(final String packageName, final boolean enabled) throws RemoteException;

    /**
     * Send launch enable/disable state for an application.
     * 
     * @param packageName application's package name
     * @param enabled if it's true the application launch will be enabled
     * @throws RemoteException in case of error when processing a remote call
     */
    void setEnabledApplicationLaunch(final String packageName, final boolean enabled) throws RemoteException;

    /**
     * Is enabled flag for named application launch
     * 
     * @param packageName application's package name
     * @return if the application launch flag is enabled
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean isEnabledApplicationLaunch(final String packageName) throws RemoteException;

    /**
     * Send enable/disable state for an application uninstall.
     * 
     * @param packageName application's package name
     * @param enabled if it's true the application will be enabled uninstall
     * @throws RemoteException in case of error when processing a remote call
     */
    void setEnabledApplicationUninstall(final String packageName, final boolean enabled) throws RemoteException;

    /**
     * Is enabled flag for named application uninstall
     * 
     * @param packageName application's package name
     * @return if the application uninstall flag is enabled
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean isEnabledApplicationUninstall(final String packageName) throws RemoteException;

    /**
     * Send enable/disable state for an application install.
     * 
     * @param packageName application's package name
     * @param enabled if it's true the application will be enabled install
     * @throws RemoteException in case of error when processing a remote call
     */
    void setEnabledApplicationInstall(final String packageName, final boolean enabled) throws RemoteException;

    /**
     * Is enabled flag for named application install
     * 
     * @param packageName application's package name
     * @return if the application install flag is enabled
     * @throws RemoteException in case of error when processing a remote call
     */
    boolean isEnabledApplicationInstall(final String packageName) throws RemoteException;

    /**
     * Get list of installed application package names
     * 
     * @param includeSystem if it's true the result will include system apps
     * @return list of package names
     * @throws RemoteException in case of error when processing a remote call
     */
    List<String> getInstalledApplications(final boolean includeSystem) throws RemoteException;

    /**
     * Get application info for named application
     * 
     * @param packageName application's package name
     * @return AppPropertyInfo defined for this named applications
     * @throws RemoteException in case of error when processing a remote call
     */
    AppPropertyInfo getApplicationPropertyInfo(final String packageName) throws RemoteException;

    /**
     * Remove application info by package name
     * 
     * @param packageName application's package name
     * @throws RemoteException in case of error when processing a remote call
     */
    void removeApplicationPropertyInfo(final String packageName) throws RemoteException;

    /**
     * Stop application by package name
     * 
     * @param packageName application's package name
     * @throws RemoteException in case of error when processing a remote call
     */
    void stopApplication(final String packageName) throws RemoteException;

    /**
     * Wipe application data which makes application to revert back to factory state
     *
     * @param packageName application's package name
     * @throws RemoteException in case of error when processing a remote call
     */
    void wipeApplicationData(final String packageName) throws RemoteException;

    /**
     * Stub for the application service binder interface
     */
    public static abstract class Stub extends Binder implements IEnterpriseAppService {
        /**
         * Calling-side implementation that turns every interface method into a synchronous
         * transaction on the remote binder. Each method follows one pattern: obtain a data and a
         * reply parcel, write the token and arguments, transact, read the exception marker and
         * then the result, and recycle both parcels in finally.
         */
        private static class Proxy implements IEnterpriseAppService {
            /**
             * The binder all calls are sent through; it is assigned once in the constructor and
             * returned by asBinder.
             */
            private IBinder mRemote;

            /**
             * Only asInterface creates a Proxy, and only when the binder has no local
             * IEnterpriseAppService behind it.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this, so passing the interface on
                // to another process passes the real binder, not the wrapper.
                return mRemote;
            }

            @Override
            public boolean installApplication(final String location, final boolean doProfileOwnerInstall) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, so they
                // are returned even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    // The token must be written first; installApplicationImpl calls
                    // enforceInterface on it before reading anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Location then flag: this order must match the reads in
                    // installApplicationImpl, which reads a string and then an int.
                    data.writeString(location);
                    // Booleans travel as ints, 1 for true and 0 for false.
                    data.writeInt((doProfileOwnerInstall ? 1 : 0));
                    // Flags of 0 make this a two-way call, so the thread blocks until the serving
                    // side has filled the reply.
                    mRemote.transact(Stub.TRANSACTION_installApplication, data, reply, 0);
                    // Consumes the marker written by writeNoException on the serving side, or
                    // rethrows an exception the server wrote in its place; it must come before
                    // reading the result because the marker sits in front of it.
                    reply.readException();
                    // Any nonzero int counts as true, though installApplicationImpl only writes 1
                    // or 0.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // Reached only when the try block finished; any exception from transact or
                // readException propagates instead of a value.
                return result;
            }

            @Override
            public boolean uninstallApplication(final String packageName) throws RemoteException {
                // Same parcel pattern as installApplication, but with the package name as the only
                // argument.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // uninstallApplicationImpl reads exactly one string after the token, so
                    // nothing more may be written here.
                    mRemote.transact(Stub.TRANSACTION_uninstallApplication, data, reply, 0);
                    reply.readException();
                    // A reply of 1 from uninstallApplicationImpl becomes true, 0 becomes false.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isApplicationInstalled(final String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Routed to isApplicationInstalledImpl, which answers with the marker and one
                    // int.
                    mRemote.transact(Stub.TRANSACTION_isApplicationInstalled, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isApplicationForeground(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Routed to isApplicationForegroundImpl; the reply layout is the same as for
                    // isApplicationInstalled.
                    mRemote.transact(Stub.TRANSACTION_isApplicationForeground, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplication(final String packageName, final boolean enabled) throws RemoteException {
                // Setters return nothing, but still use a reply parcel so that server-side
                // exceptions reach the caller.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The enabled flag goes after the package name, the order
                    // setEnabledApplicationImpl reads them in.
                    data.writeInt((enabled ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setEnabledApplication, data, reply, 0);
                    // With no result to read, this call is the only way a failure in
                    // setEnabledApplication on the serving side becomes visible here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabledApplicationLaunch(String packageName, boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Read back in setEnabledApplicationLaunchImpl as a string followed by an int.
                    data.writeInt((enabled ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setEnabledApplicationLaunch, data, reply, 0);
                    // Only the exception marker is in the reply; setEnabledApplicationLaunchImpl
                    // writes no result.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationLaunch(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The launch flag query carries just the package name, matching
                    // isEnabledApplicationLaunchImpl.
                    mRemote.transact(Stub.TRANSACTION_isEnabledApplicationLaunch, data, reply, 0);
                    reply.readException();
                    // Same test as != 0; 1 from the server means the launch flag is enabled.
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplicationUninstall(String packageName, boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Package name then flag, as setEnabledApplicationUninstallImpl reads them.
                    data.writeInt((enabled ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setEnabledApplicationUninstall, data, reply, 0);
                    // Surfaces any exception from setEnabledApplicationUninstall on the serving
                    // side; the reply holds nothing else.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationUninstall(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // isEnabledApplicationUninstallImpl answers with the marker followed by one
                    // int.
                    mRemote.transact(Stub.TRANSACTION_isEnabledApplicationUninstall, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplicationInstall(String packageName, boolean enabled) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Package name then flag, as setEnabledApplicationInstallImpl reads them.
                    data.writeInt((enabled ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_setEnabledApplicationInstall, data, reply, 0);
                    // The reply holds only the exception marker, which this call checks.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationInstall(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // isEnabledApplicationInstallImpl answers with the marker followed by one int.
                    mRemote.transact(Stub.TRANSACTION_isEnabledApplicationInstall, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<String> getInstalledApplications(boolean includeSystem) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                List<String> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No package name for this call; the include-system flag is the only argument,
                    // read by getInstalledApplicationsImpl as an int.
                    data.writeInt((includeSystem ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_getInstalledApplications, data, reply, 0);
                    reply.readException();
                    // Reads the list written by writeStringList in getInstalledApplicationsImpl; a
                    // null list written there comes back as null here, so callers must handle a
                    // null result as well as an empty one.
                    result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public AppPropertyInfo getApplicationPropertyInfo(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                AppPropertyInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Sent to getApplicationPropertyInfoImpl, which may answer with no object.
                    mRemote.transact(Stub.TRANSACTION_getApplicationPropertyInfo, data, reply, 0);
                    reply.readException();
                    // The server first writes a presence int: 1 means an AppPropertyInfo body
                    // follows, 0 means the result was null and nothing follows.
                    if (0 != reply.readInt()) {
                        // Rebuilds the object from the bytes written by writeToParcel in
                        // getApplicationPropertyInfoImpl, so both must stay in step with
                        // AppPropertyInfo's own parcel layout.
                        result = AppPropertyInfo.CREATOR.createFromParcel(reply);
                    } else {
                        // A 0 presence int maps back to null, mirroring the null the server
                        // implementation returned.
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void removeApplicationPropertyInfo(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Routed to removeApplicationPropertyInfoImpl; only the package name is sent.
                    mRemote.transact(Stub.TRANSACTION_removeApplicationPropertyInfo, data, reply, 0);
                    // The reply carries only the exception marker, which this checks.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopApplication(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Routed to stopApplicationImpl with the package name as its only argument.
                    mRemote.transact(Stub.TRANSACTION_stopApplication, data, reply, 0);
                    // Rethrows any exception stopApplication raised on the serving side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void wipeApplicationData(String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Routed to wipeApplicationDataImpl with the package name as its only
                    // argument.
                    mRemote.transact(Stub.TRANSACTION_wipeApplicationData, data, reply, 0);
                    // Rethrows any exception wipeApplicationData raised on the serving side; there
                    // is no result to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it, which
            // is how asInterface avoids a Proxy for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface token: Proxy writes it at the start of every request, every Impl helper
         * checks it, and INTERFACE_TRANSACTION returns it; both sides must use the same string or
         * requests are refused.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.enterprise.IEnterpriseAppService";

        /**
         * Cast an IBinder object into an IEnterpriseAppService interface, generating a proxy if needed.
         */
        public static IEnterpriseAppService asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if (obj == null) {
                return null;
            }
            // Finds an object registered with attachInterface under DESCRIPTOR in this process, if
            // there is one.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEnterpriseAppService) {
                // Same-process case: calls go straight to the implementation with no parceling and
                // no transact.
                return (IEnterpriseAppService) iin;
            }
            // Remote case: a new Proxy is made on each call, so two calls return distinct wrappers
            // around the same binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder that clients receive.
            return this;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; for example
         * stopApplication is FIRST_CALL_TRANSACTION + 14. Proxy and onTransact both use these
         * constants, so inserting or reordering a code changes the meaning of requests from
         * clients still using the old numbering.
         */
        static final int TRANSACTION_installApplication = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_uninstallApplication = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isApplicationInstalled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isApplicationForeground = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setEnabledApplication = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setEnabledApplicationLaunch = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isEnabledApplicationLaunch = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setEnabledApplicationUninstall = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isEnabledApplicationUninstall = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setEnabledApplicationInstall = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isEnabledApplicationInstall = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getInstalledApplications = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getApplicationPropertyInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_removeApplicationPropertyInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_stopApplication = IBinder.FIRST_CALL_TRANSACTION + 14;
        /**
         * The last code is FIRST_CALL_TRANSACTION + 15, sixteen codes in all, one for each
         * interface method.
         */
        static final int TRANSACTION_wipeApplicationData = IBinder.FIRST_CALL_TRANSACTION + 15;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Set by every branch below; true means the code was handled here.
            boolean result;
            switch (code) {
            // The interface query is answered with the descriptor alone; unlike the method codes
            // it checks no token and writes no exception marker.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            // Each method code hands the parcels to a private helper whose reads mirror the writes
            // of the matching Proxy method.
            case TRANSACTION_installApplication:
                result = installApplicationImpl(data, reply);
                break;
            case TRANSACTION_uninstallApplication:
                result = uninstallApplicationImpl(data, reply);
                break;
            case TRANSACTION_isApplicationInstalled:
                result = isApplicationInstalledImpl(data, reply);
                break;
            case TRANSACTION_isApplicationForeground:
                result = isApplicationForegroundImpl(data, reply);
                break;
            case TRANSACTION_setEnabledApplication:
                result = setEnabledApplicationImpl(data, reply);
                break;
            case TRANSACTION_setEnabledApplicationLaunch:
                result = setEnabledApplicationLaunchImpl(data, reply);
                break;
            case TRANSACTION_isEnabledApplicationLaunch:
                result = isEnabledApplicationLaunchImpl(data, reply);
                break;
            case TRANSACTION_setEnabledApplicationUninstall:
                result = setEnabledApplicationUninstallImpl(data, reply);
                break;
            case TRANSACTION_isEnabledApplicationUninstall:
                result = isEnabledApplicationUninstallImpl(data, reply);
                break;
            case TRANSACTION_setEnabledApplicationInstall:
                result = setEnabledApplicationInstallImpl(data, reply);
                break;
            case TRANSACTION_isEnabledApplicationInstall:
                result = isEnabledApplicationInstallImpl(data, reply);
                break;
            case TRANSACTION_getInstalledApplications:
                result = getInstalledApplicationsImpl(data, reply);
                break;
            case TRANSACTION_getApplicationPropertyInfo:
                result = getApplicationPropertyInfoImpl(data, reply);
                break;
            case TRANSACTION_removeApplicationPropertyInfo:
                result = removeApplicationPropertyInfoImpl(data, reply);
                break;
            case TRANSACTION_stopApplication:
                result = stopApplicationImpl(data, reply);
                break;
            case TRANSACTION_wipeApplicationData:
                result = wipeApplicationDataImpl(data, reply);
                break;
            default:
                // Codes not listed here are left to Binder's default handling, which covers the
                // other system transactions.
                result = super.onTransact(code, data, reply, flags);
                break;
            }

            // Returned to the binder framework to signal whether this object handled the
            // transaction.
            return result;
        }

        private boolean installApplicationImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // enforceInterface reads the token and throws if it does not equal DESCRIPTOR, so a
            // mismatched caller never reaches installApplication.
            data.enforceInterface(DESCRIPTOR);
            // Reads in the order Proxy.installApplication wrote: the location string first, then
            // the flag int.
            final String location = data.readString();
            // Any nonzero int becomes true; Proxy writes 1 for true and 0 for false.
            boolean doProfileOwnerInstall = 0 != data.readInt();
            // Calls the subclass implementation; if it throws, the lines after this are not
            // reached and no result is written.
            boolean installResult = installApplication(location, doProfileOwnerInstall);
            // The marker must precede the result because Proxy calls readException before readInt.
            reply.writeNoException();
            // The boolean is sent as 1 or 0 and read back as nonzero or zero.
            reply.writeInt((installResult ? 1 : 0));
            // Every method helper returns true, marking the transaction as handled.
            return true;
        }

        private boolean uninstallApplicationImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token, then reads the single package name Proxy.uninstallApplication
            // wrote.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = uninstallApplication(packageName);
            reply.writeNoException();
            // Written after the exception marker, as Proxy.uninstallApplication expects.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean isApplicationInstalledImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = isApplicationInstalled(packageName);
            reply.writeNoException();
            // A true result becomes 1 in the reply.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean isApplicationForegroundImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = isApplicationForeground(packageName);
            reply.writeNoException();
            // A true foreground answer becomes 1 in the reply.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean setEnabledApplicationImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name and flag.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            // Flag read after the package name, matching Proxy.setEnabledApplication.
            final boolean enabled = 0 != data.readInt();
            setEnabledApplication(packageName, enabled);
            // Only the marker is written; Proxy.setEnabledApplication reads nothing after
            // readException.
            reply.writeNoException();
            return true;
        }

        private boolean setEnabledApplicationLaunchImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name and flag.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            final boolean enabled = 0 != data.readInt();
            setEnabledApplicationLaunch(packageName, enabled);
            // No result follows the marker, matching Proxy.setEnabledApplicationLaunch.
            reply.writeNoException();
            return true;
        }

        private boolean isEnabledApplicationLaunchImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = isEnabledApplicationLaunch(packageName);
            reply.writeNoException();
            // The launch flag is sent as 1 or 0.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean setEnabledApplicationUninstallImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name and flag.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            final boolean enabled = 0 != data.readInt();
            setEnabledApplicationUninstall(packageName, enabled);
            // Only the marker is written for this setter.
            reply.writeNoException();
            return true;
        }

        private boolean isEnabledApplicationUninstallImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = isEnabledApplicationUninstall(packageName);
            reply.writeNoException();
            // The uninstall flag is sent as 1 or 0.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean setEnabledApplicationInstallImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name and flag.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            final boolean enabled = 0 != data.readInt();
            setEnabledApplicationInstall(packageName, enabled);
            // Only the marker is written for this setter.
            reply.writeNoException();
            return true;
        }

        private boolean isEnabledApplicationInstallImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            boolean result = isEnabledApplicationInstall(packageName);
            reply.writeNoException();
            // The install flag is sent as 1 or 0.
            reply.writeInt((result ? 1 : 0));
            return true;
        }

        private boolean getInstalledApplicationsImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the include-system flag.
            data.enforceInterface(DESCRIPTOR);
            // This request has no package name; the flag int is the only argument.
            final boolean includeSystem = 0 != data.readInt();
            final List<String> result = getInstalledApplications(includeSystem);
            reply.writeNoException();
            // Written after the marker; a null list is written as a null marker that Proxy turns
            // back into null.
            reply.writeStringList(result);
            return true;
        }

        private boolean getApplicationPropertyInfoImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            final AppPropertyInfo result = getApplicationPropertyInfo(packageName);
            reply.writeNoException();
            // A null result is encoded as a 0 presence int with no body, since there is no object
            // to write.
            if (null != result) {
                reply.writeInt(1);
                // Presence int 1, then the object's own fields; the flag tells writeToParcel the
                // object is being sent as a return value.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                // 0 tells Proxy.getApplicationPropertyInfo to return null without reading further.
                reply.writeInt(0);
            }
            return true;
        }

        private boolean removeApplicationPropertyInfoImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            removeApplicationPropertyInfo(packageName);
            // Only the marker is written; there is no result to send.
            reply.writeNoException();
            return true;
        }

        private boolean stopApplicationImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            stopApplication(packageName);
            // Only the marker is written; Proxy.stopApplication reads nothing more.
            reply.writeNoException();
            return true;
        }

        private boolean wipeApplicationDataImpl(final Parcel data, final Parcel reply) throws RemoteException {
            // Checks the token before reading the package name.
            data.enforceInterface(DESCRIPTOR);
            final String packageName = data.readString();
            wipeApplicationData(packageName);
            // Only the marker is written; Proxy.wipeApplicationData reads nothing more.
            reply.writeNoException();
            return true;
        }
    }
}
