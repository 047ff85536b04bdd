/*
 * Exposes a set of device-management operations to bound clients through a single Binder object:
 * each incoming call first passes a caller check and is then forwarded, with its arguments
 * unchanged, to one of several delegate objects. The service owns all delegates as final fields
 * built together with it. The inner stub reaches them through the enclosing instance, so every
 * bound client shares the same stub and the same delegates. Control runs from the client to the
 * binder returned by onBind, then to a stub method, to checkCaller, to the delegate, and the
 * delegate's result goes back as is. The stub holds no state of its own, so any call order a
 * delegate needs, such as open-read-close or execute-read-exit, is kept inside that delegate.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.mdmproxy.motorola.appcontrol.MotorolaAppInstallerService;
import net.quaritor.mobicontrol.mdmproxy.motorola.cert.MotorolaCertInstallerService;
import net.quaritor.mobicontrol.mdmproxy.motorola.command.MotorolaPrivilegedCommandRunner;
import net.quaritor.mobicontrol.mdmproxy.motorola.configuration.MotorolaSystemInformationReporting;
import net.quaritor.mobicontrol.mdmproxy.motorola.encryption.Motorola321SecureStorageService;
import net.quaritor.mobicontrol.mdmproxy.motorola.encryption.MotorolaSecureStorageService;
import net.quaritor.mobicontrol.mdmproxy.motorola.hardware.Motorola321BluetoothModeChangeService;
import net.quaritor.mobicontrol.mdmproxy.motorola.hardware.MotorolaAppLockoutService;
import net.quaritor.mobicontrol.mdmproxy.motorola.multiuser.Motorola321MultiUserManager;
import net.quaritor.mobicontrol.mdmproxy.motorola.multiuser.MotorolaMultiUserManager;
import net.quaritor.mobicontrol.mdmproxy.motorola.settings.Motorola321SettingsService;
import net.quaritor.mobicontrol.mdmproxy.motorola.settings.MotorolaHomeScreenDefaultService;
import net.quaritor.mobicontrol.mdmproxy.motorola.settings.MotorolaSettingsService;
import net.quaritor.mobicontrol.mdmproxy.motorola.usb.MotorolaUsbModeChangeService;

/**
 * Holds one instance of each delegate for the life of the service object. Nothing here recreates
 * them, so any state a delegate keeps, such as open handles, process identifiers or cached values,
 * survives repeated binds and unbinds until Android discards this service instance.
 */
public class MotorolaServiceImpl extends Service {

    /**
     * Created once together with the service and handed out by every onBind call. Because it is an
     * instance of a non-static inner class, it carries a reference back to this service, and that
     * reference is how its methods reach the delegate fields below and the context passed to the
     * caller check.
     */
    private final IBinder motorolaProxyServer = new ProxyServiceStub();
    /**
     * Each delegate receives this Service as its constructor argument. Field initializers run
     * while Android is still constructing the service, before its base context is attached. A
     * delegate may store the reference, but Context calls made on it inside a delegate constructor
     * run before that attachment.
     */
    private final MotorolaAppInstallerService motorolaAppInstallerService = new MotorolaAppInstallerService(this);
    private final MotorolaAppLockoutService motorolaAppLockoutService = new MotorolaAppLockoutService(this);
    /**
     * Delegates whose field names contain 321 are reached only from stub methods whose names carry
     * the 32 segment; the other delegates serve the 10 and 12 segments. Keep that pairing when
     * adding interface methods so each call lands on the matching delegate.
     */
    private final Motorola321SettingsService motorola321MxSettingsService = new Motorola321SettingsService(this);
    private final Motorola321BluetoothModeChangeService motorola321BluetoothModeChangeService = new Motorola321BluetoothModeChangeService(this);
    private final MotorolaCertInstallerService motorolaCertInstallerService = new MotorolaCertInstallerService(this);
    private final MotorolaHomeScreenDefaultService motorolaHomeScreenDefaultService = new MotorolaHomeScreenDefaultService(this);
    private final MotorolaPrivilegedCommandRunner motorolaPrivilegedCommandRunner = new MotorolaPrivilegedCommandRunner(this);
    private final MotorolaSettingsService motorolaMxSettingsService = new MotorolaSettingsService(this);
    private final MotorolaSystemInformationReporting motorolaSystemInformationReporting = new MotorolaSystemInformationReporting(this);
    private final MotorolaUsbModeChangeService motorolaUsbModeChangeService = new MotorolaUsbModeChangeService(this);
    /**
     * Two multi-user delegates and two settings delegates exist side by side. Some operation names
     * appear on more than one delegate: clearLock, saveLockPassword and isLockPasswordEnabled, and
     * also setUsbMassStorageMode and setAdbDebugMode. The stub chooses between them only by which
     * interface method the client called, never by device state.
     */
    private final MotorolaMultiUserManager motorolaMultiUserManager = new MotorolaMultiUserManager(this);
    private final Motorola321MultiUserManager motorola321MultiUserManager = new Motorola321MultiUserManager(this);
    /**
     * The secure-storage pair follows the same split: the 12-segment calls use this delegate, and
     * the single 32-segment call uses the 321-named one below.
     */
    private final MotorolaSecureStorageService motorolaSecureStorageService = new MotorolaSecureStorageService(this);
    private final Motorola321SecureStorageService motorola321SecureStorageService = new Motorola321SecureStorageService(this);


    /**
     * Ignores the intent's action and extras and returns the same binder to every client. Binder
     * calls from different clients can arrive on different binder threads at the same time, and
     * the stub adds no locking, so any synchronisation must come from the delegates.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return motorolaProxyServer;
    }

    /**
     * Implements the generated IMotorolaService interface. Every method here follows one shape:
     * run checkCaller, then call the matching delegate method with the arguments in the same order
     * and return its result untouched. Arguments are not checked here for null, length or range,
     * so a null name, an empty byte array or a negative timeout reaches the delegate exactly as
     * sent.
     */
    private class ProxyServiceStub extends IMotorolaService.Stub {

        // Verifies the calling package before each proxied call.
        private void checkCaller() {
            // Passes this service as the context and null as the second argument; what the utility
            // does with that null is decided inside SotiApiPackageUtil. If the check throws, the
            // exception leaves the stub method before the delegate line runs, so a rejected caller
            // causes no device action.
            SotiApiPackageUtil.checkCallerPermission(MotorolaServiceImpl.this, null);
        }


        /**
         * Forwards the package Uri, the flags and the installer name as received. The int result
         * is whatever status the installer delegate returns; this side does not map it to an
         * exception or a boolean.
         */
        @Override
        public int emdk_proxyframework_10_IAppInstallerService_installPackage(Uri packageURI, int flags, String installerPackageName)
                throws RemoteException {
            checkCaller();
            return motorolaAppInstallerService.installPackage(packageURI, flags, installerPackageName);
        }

        /**
         * Same shape as installPackage. The flags value is passed on unmodified, so only the
         * delegate interprets bit combinations.
         */
        @Override
        public int emdk_proxyframework_10_IAppInstallerService_deletePackage(String packageName, int flags) throws RemoteException {
            checkCaller();
            return motorolaAppInstallerService.deletePackage(packageName, flags);
        }

        /**
         * The app-lockout calls from here on work on named groups: groups are created and removed
         * by name, and users and applications are added to or removed from a group by name. The
         * stub keeps no copy of these groups, so group membership is whatever the single
         * MotorolaAppLockoutService instance holds.
         */
        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_addGroup(String groupName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.addGroup(groupName);
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_deleteGroup(String groupName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.deleteGroup(groupName);
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_addUserToGroup(String groupName, String userName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.addUserToGroup(groupName, userName);
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_deleteUserFromGroup(String groupName, String userName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.deleteUserFromGroup(groupName, userName);
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_addApplicationToGroup(String groupName, String applicationName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.addApplicationToGroup(groupName, applicationName);
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_deleteApplicationFromGroup(String groupName, String applicationName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.deleteApplicationFromGroup(groupName, applicationName);
        }

        /**
         * Enabling and disabling the lock are separate calls that take no argument. The stub does
         * not record which one ran last, so isAppLockEnabled further down is the way to read the
         * current state back.
         */
        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_enableApplicationLock() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.enableApplicationLock();
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_disableApplicationLock() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.disableApplicationLock();
        }

        /**
         * The list-returning lockout queries hand the delegate's List straight back to Binder for
         * the reply. A null from the delegate goes to the client as null, because nothing here
         * substitutes an empty list.
         */
        @Override
        public List<String> emdk_proxyframework_10_IAppLockoutService_getGroups() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.getGroups();
        }

        @Override
        public List<String> emdk_proxyframework_10_IAppLockoutService_getApplicationsInGroup(String groupName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.getApplicationsInGroup(groupName);
        }

        @Override
        public List<String> emdk_proxyframework_10_IAppLockoutService_getUsersInGroup(String groupName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.getUsersInGroup(groupName);
        }

        @Override
        public List<String> emdk_proxyframework_10_IAppLockoutService_getGroupsForUser(String userName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.getGroupsForUser(userName);
        }

        @Override
        public List<String> emdk_proxyframework_10_IAppLockoutService_getPermittedApplicationsForUser(String userName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.getPermittedApplicationsForUser(userName);
        }

        /**
         * Checks one application name against the delegate's current rules. It takes no user name,
         * so the delegate decides which user the answer applies to.
         */
        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_isApplicationAllowed(String applicationName) throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.isApplicationAllowed(applicationName);
        }

        /**
         * The home-key pair takes no arguments and returns the delegate's boolean. Like the lock
         * toggles, the stub keeps no record of the last setting.
         */
        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_enableHomeKey() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.enableHomeKey();
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_disableHomeKey() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.disableHomeKey();
        }

        @Override
        public boolean emdk_proxyframework_10_IAppLockoutService_isAppLockEnabled() throws RemoteException {
            checkCaller();
            return motorolaAppLockoutService.isAppLockEnabled();
        }

        /**
         * These two methods are the only Bluetooth calls on this stub, and both go to the
         * 321-named delegate. setBluetoothMode takes a plain boolean and returns the delegate's
         * success flag; getBluetoothStatus reads back a boolean, not a richer adapter state.
         */
        @Override
        public boolean emdk_proxyframework_32_IBluetoothModeChangeService_setBluetoothMode(boolean mode) throws RemoteException {
            checkCaller();
            return motorola321BluetoothModeChangeService.setBluetoothMode(mode);
        }

        @Override
        public boolean emdk_proxyframework_32_IBluetoothModeChangeService_getBluetoothStatus() throws RemoteException {
            checkCaller();
            return motorola321BluetoothModeChangeService.getBluetoothStatus();
        }

        /**
         * The certificate methods accept raw byte arrays and password strings and pass the same
         * references on, without parsing or clearing them here. Any format check on certData or
         * keyStoreData happens, if anywhere, in MotorolaCertInstallerService.
         */
        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_installCACertificate(String alias, byte[] certData, String storeType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.installCACertificate(alias, certData, storeType);
        }

        /**
         * Returns the delegate's int directly and gives it no meaning of its own, so callers must
         * read it by the delegate's contract. Both storeType and keyStoreType go through without
         * validation.
         */
        @Override
        public int emdk_proxyframework_10_ICertInstallerService_installCACertificatesFromKeyStore(byte[] keyStoreData, String password, String storeType, String keyStoreType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.installCACertificatesFromKeyStore(keyStoreData, password, storeType, keyStoreType);
        }

        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_removeCACertificate(String alias, String storeType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.removeCACertificate(alias, storeType);
        }

        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_installClientCertificate(String alias, byte[] certData) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.installClientCertificate(alias, certData);
        }

        /**
         * Unlike the CA variant, the client-certificate keystore import takes no storeType, so the
         * delegate alone chooses the destination store.
         */
        @Override
        public int emdk_proxyframework_10_ICertInstallerService_installClientCertificatesFromKeyStore(byte[] keyStoreData, String password, String keyStoreType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.installClientCertificatesFromKeyStore(keyStoreData, password, keyStoreType);
        }

        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_removeClientCertificate(String alias) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.removeClientCertificate(alias);
        }

        /**
         * Private-key import follows the same argument pattern as the client-certificate import.
         * removePrivateKey below removes by alias only.
         */
        @Override
        public int emdk_proxyframework_10_ICertInstallerService_installPrivateKeysFromKeyStore(byte[] keyStoreData, String password, String keyStoreType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.installPrivateKeysFromKeyStore(keyStoreData, password, keyStoreType);
        }

        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_removePrivateKey(String alias) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.removePrivateKey(alias);
        }

        /**
         * The CA listing takes a storeType, while the client-certificate listing takes no
         * argument; the two calls mirror how the install and remove methods above are split.
         */
        @Override
        public List<String> emdk_proxyframework_10_ICertInstallerService_getCACertificateList(String storeType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.getCACertificateList(storeType);
        }

        @Override
        public List<String> emdk_proxyframework_10_ICertInstallerService_getClientCertificateList() throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.getClientCertificateList();
        }

        /**
         * Returns the delegate's byte array for the alias as is; the stub does not decode or wrap
         * it.
         */
        @Override
        public byte[] emdk_proxyframework_10_ICertInstallerService_getCACertificateInfo(String alias, String storeType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.getCACertificateInfo(alias, storeType);
        }

        @Override
        public byte[] emdk_proxyframework_10_ICertInstallerService_getClientCertificateInfo(String alias) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.getClientCertificateInfo(alias);
        }

        /**
         * Both keystore-password calls forward the plain string. The stub neither stores nor logs
         * it; its handling from here on is up to the delegate.
         */
        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_unlockAndroidKeyStore(String password) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.unlockAndroidKeyStore(password);
        }

        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_setAndroidKeyStorePassword(String password) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.setAndroidKeyStorePassword(password);
        }

        /**
         * Takes only a storeType, so the delegate decides which stored entries a reset affects.
         */
        @Override
        public boolean emdk_proxyframework_10_ICertInstallerService_resetFactoryDefault(String storeType) throws RemoteException {
            checkCaller();
            return motorolaCertInstallerService.resetFactoryDefault(storeType);
        }

        /**
         * Forwards the package name and returns the delegate's int status unchanged.
         */
        @Override
        public int emdk_proxyframework_10_IHomeScreenDefaultService_setDefaultHomeScreen(String pkgName) throws RemoteException {
            checkCaller();
            return motorolaHomeScreenDefaultService.setDefaultHomeScreen(pkgName);
        }

        /**
         * execute returns an int, and every other command-runner call takes a processID. The stub
         * keeps no process table, so any link between the value execute returns and those IDs
         * lives in MotorolaPrivilegedCommandRunner. The same goes for the expected order of
         * execute, writeInput, reads, wait and exit.
         */
        @Override
        public int emdk_proxyframework_10_IPrivilegedCommandRunner_execute(String command) throws RemoteException {
            checkCaller();
            return motorolaPrivilegedCommandRunner.execute(command);
        }

        @Override
        public void emdk_proxyframework_10_IPrivilegedCommandRunner_writeInput(final int processID, byte[] input) throws RemoteException {
            checkCaller();
            motorolaPrivilegedCommandRunner.writeInput(processID, input);
        }

        /**
         * The caller supplies the buffer and a timeout in milliseconds, and both are forwarded as
         * given. A timeout of 0 or a negative value reaches the delegate unchanged, with no
         * clamping here. The int result comes straight from the delegate.
         */
        @Override
        public int emdk_proxyframework_10_IPrivilegedCommandRunner_readOutput(final int processID, byte[] output, final int timeoutMilliseconds)
                throws RemoteException {
            checkCaller();
            return motorolaPrivilegedCommandRunner.readOutput(processID, output, timeoutMilliseconds);
        }

        /**
         * Mirrors readOutput for the error stream, with the same pass-through of buffer and
         * timeout.
         */
        @Override
        public int emdk_proxyframework_10_IPrivilegedCommandRunner_readError(final int processID, byte[] error, final int timeoutMilliseconds)
                throws RemoteException {
            checkCaller();
            return motorolaPrivilegedCommandRunner.readError(processID, error, timeoutMilliseconds);
        }

        /**
         * The call with two int arguments resolves to the delegate's own wait(int, int) rather
         * than the inherited Object.wait(long, int), because int,int is the more specific match.
         * Object.wait returns void, so this return statement compiles only while the delegate
         * keeps that overload.
         */
        @Override
        public boolean emdk_proxyframework_10_IPrivilegedCommandRunner_wait(int processID, int timeoutMilliseconds) throws RemoteException {
            checkCaller();
            return motorolaPrivilegedCommandRunner.wait(processID, timeoutMilliseconds);
        }

        /**
         * Returns the delegate's int for the process after at most the given timeout, as the
         * delegate applies it; the stub does not time anything itself.
         */
        @Override
        public int emdk_proxyframework_10_IPrivilegedCommandRunner_exit(int processID, int timeoutMilliseconds) throws RemoteException {
            checkCaller();
            return motorolaPrivilegedCommandRunner.exit(processID, timeoutMilliseconds);
        }

        /**
         * Each securePut method forwards a setting name and a typed value and returns the
         * delegate's success flag. The stub has no list of allowed names, so any name the client
         * sends reaches MotorolaSettingsService.
         */
        @Override
        public boolean emdk_proxyframework_10_ISettingsService_securePutString(String name, String value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.securePutString(name, value);
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_securePutInt(String name, int value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.securePutInt(name, value);
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_securePutLong(String name, long value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.securePutLong(name, value);
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_securePutFloat(String name, float value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.securePutFloat(name, value);
        }

        /**
         * Brightness is forwarded without a range check. The setter is void, so only
         * getBacklightBrightness can confirm what was applied.
         */
        @Override
        public void emdk_proxyframework_10_ISettingsService_setBacklightBrightness(int brightness) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setBacklightBrightness(brightness);
        }

        @Override
        public int emdk_proxyframework_10_ISettingsService_getBacklightBrightness() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getBacklightBrightness();
        }

        /**
         * The animation-scale getter and setter exchange a float array; the stub checks neither
         * its length nor its values.
         */
        @Override
        public float[] emdk_proxyframework_10_ISettingsService_getAnimationScales() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getAnimationScales();
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_setAnimationScales(float[] scales) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setAnimationScales(scales);
        }

        /**
         * The provider is identified by the string the client sends. Enabling and querying are
         * separate calls with no shared state here.
         */
        @Override
        public boolean emdk_proxyframework_10_ISettingsService_isLocationProviderEnabled(String provider) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.isLocationProviderEnabled(provider);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_setLocationProviderEnabled(String provider, boolean enabled) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setLocationProviderEnabled(provider, enabled);
        }

        /**
         * The device-admin methods work on ComponentName values. Setting and removing an admin are
         * void, so a failure shows up only as an exception from the delegate.
         */
        @Override
        public List<ComponentName> emdk_proxyframework_10_ISettingsService_getAllDeviceAdmins() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getAllDeviceAdmins();
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_setActiveAdmin(ComponentName adminReceiver) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setActiveAdmin(adminReceiver);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_removeActiveAdmin(ComponentName adminReceiver) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.removeActiveAdmin(adminReceiver);
        }

        /**
         * Shortcuts are keyed by a single char. getIntentForShortcut returns the delegate's Intent
         * as is, which may be null for an unset key if the delegate returns null.
         */
        @Override
        public Intent emdk_proxyframework_10_ISettingsService_getIntentForShortcut(char key) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getIntentForShortcut(key);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_clearShortcut(char key) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.clearShortcut(key);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_updateShortcut(char key, Intent intent) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.updateShortcut(key, intent);
        }

        /**
         * forceAppStop is void, while clearAppData reports a boolean, so only the data-clearing
         * result can be checked by the caller.
         */
        @Override
        public void emdk_proxyframework_10_ISettingsService_forceAppStop(String packageName) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.forceAppStop(packageName);
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_clearAppData(String packageName) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.clearAppData(packageName);
        }

        /**
         * The onSDCard flag tells the delegate which storage location to move the package to; the
         * stub does not compare it with the package's current location.
         */
        @Override
        public boolean emdk_proxyframework_10_ISettingsService_changeAppSDCardState(final String packageName, boolean onSDCard)
                throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.changeAppSDCardState(packageName, onSDCard);
        }

        /**
         * Returns the PackageStats object built by the delegate without reading or checking it
         * here.
         */
        @Override
        public PackageStats emdk_proxyframework_10_ISettingsService_getPackageSize(final String packageName) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getPackageSize(packageName);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_setBackgroundDataSetting(boolean enable) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setBackgroundDataSetting(enable);
        }

        /**
         * The long value and the time-zone string are passed on without conversion or validation.
         */
        @Override
        public void emdk_proxyframework_10_ISettingsService_setTime(long ms) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setTime(ms);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_setTimeZone(String tz) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.setTimeZone(tz);
        }

        /**
         * The SD-card mount, unmount and erase calls each take no argument and return the
         * delegate's boolean. Erase is not guarded by any extra check beyond checkCaller.
         */
        @Override
        public boolean emdk_proxyframework_10_ISettingsService_mountSDCard() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.mountSDCard();
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_unMountSDCard() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.unMountSDCard();
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_eraseSDCard() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.eraseSDCard();
        }

        /**
         * Locales are exchanged as strings. setCurrentLocale returns the delegate's flag, so an
         * unknown locale string is judged only by the delegate.
         */
        @Override
        public List<String> emdk_proxyframework_10_ISettingsService_getAllLocales() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getAllLocales();
        }

        @Override
        public String emdk_proxyframework_10_ISettingsService_getCurrentLocale() throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.getCurrentLocale();
        }

        @Override
        public boolean emdk_proxyframework_10_ISettingsService_setCurrentLocale(String locale) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.setCurrentLocale(locale);
        }

        /**
         * Void with no arguments; its effect is entirely in the delegate.
         */
        @Override
        public void emdk_proxyframework_10_ISettingsService_closeSettingsActivities() throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.closeSettingsActivities();
        }

        /**
         * The get variants take a second value together with the name and return a value of the
         * same type. What that second argument means is decided by the delegate.
         */
        @Override
        public boolean emdk_proxyframework_10_ISettingsService_latinIMEGetBoolean(String name, boolean value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.latinIMEGetBoolean(name, value);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_latinIMEPutBoolean(String name, boolean value) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.latinIMEPutBoolean(name, value);
        }

        @Override
        public String emdk_proxyframework_10_ISettingsService_latinIMEGetString(String name, String value) throws RemoteException {
            checkCaller();
            return motorolaMxSettingsService.latinIMEGetString(name, value);
        }

        @Override
        public void emdk_proxyframework_10_ISettingsService_latinIMEPutString(String name, String value) throws RemoteException {
            checkCaller();
            motorolaMxSettingsService.latinIMEPutString(name, value);
        }

        /**
         * The 32-segment settings calls go to motorola321MxSettingsService, not to
         * motorolaMxSettingsService. Lock methods with the same names also exist under the
         * multiuser interface further down, where they reach motorolaMultiUserManager instead.
         */
        @Override
        public void emdk_proxyframework_32_ISettingsService_clearLock() throws RemoteException {
            checkCaller();
            motorola321MxSettingsService.clearLock();
        }

        @Override
        public void emdk_proxyframework_32_ISettingsService_saveLockPassword(String password) throws RemoteException {
            checkCaller();
            motorola321MxSettingsService.saveLockPassword(password);
        }

        @Override
        public boolean emdk_proxyframework_32_ISettingsService_isLockPasswordEnabled() throws RemoteException {
            checkCaller();
            return motorola321MxSettingsService.isLockPasswordEnabled();
        }

        /**
         * open returns an int, which the close and read calls take back as fileIdentifier. The
         * stub stores none of these identifiers, so matching an open with its reads and its close,
         * and releasing anything left open, depends on MotorolaSystemInformationReporting.
         */
        @Override
        public int emdk_proxyframework_10_ISystemInformationReporting_open(String fileName) throws RemoteException {
            checkCaller();
            return motorolaSystemInformationReporting.open(fileName);
        }

        @Override
        public void emdk_proxyframework_10_ISystemInformationReporting_close(int fileIdentifier) throws RemoteException {
            checkCaller();
            motorolaSystemInformationReporting.close(fileIdentifier);
        }

        /**
         * The caller's buffer and the identifier go to the delegate together, and the int it
         * returns is passed back unchanged.
         */
        @Override
        public int emdk_proxyframework_10_ISystemInformationReporting_read(int fileIdentifier, byte[] buffer) throws RemoteException {
            checkCaller();
            return motorolaSystemInformationReporting.read(fileIdentifier, buffer);
        }

        /**
         * Returns the delegate's String array for the directory name, or null if the delegate
         * returns null.
         */
        @Override
        public String[] emdk_proxyframework_10_ISystemInformationReporting_list(String directoryName) throws RemoteException {
            checkCaller();
            return motorolaSystemInformationReporting.list(directoryName);
        }

        @Override
        public String emdk_proxyframework_10_ISystemInformationReporting_getMXVersionInfo() throws RemoteException {
            checkCaller();
            return motorolaSystemInformationReporting.getMXVersionInfo();
        }

        /**
         * The getters here return int, while the similarly named 32-segment multiuser methods
         * further down return boolean. A client reading USB mass-storage or ADB mode through this
         * interface gets an int, not true or false.
         */
        @Override
        public boolean emdk_proxyframework_10_IUsbModeChangeService_setUsbMassStorageMode(boolean mode) throws RemoteException {
            checkCaller();
            return motorolaUsbModeChangeService.setUsbMassStorageMode(mode);
        }

        @Override
        public int emdk_proxyframework_10_IUsbModeChangeService_getUsbMassStorageMode() throws RemoteException {
            checkCaller();
            return motorolaUsbModeChangeService.getUsbMassStorageMode();
        }

        @Override
        public boolean emdk_proxyframework_10_IUsbModeChangeService_setAdbDebugMode(boolean mode) throws RemoteException {
            checkCaller();
            return motorolaUsbModeChangeService.setAdbDebugMode(mode);
        }

        @Override
        public int emdk_proxyframework_10_IUsbModeChangeService_getAdbDebugMode() throws RemoteException {
            checkCaller();
            return motorolaUsbModeChangeService.getAdbDebugMode();
        }

        /**
         * The multi-user calls from here on address users by name. Adding, deleting, enabling and
         * disabling a user are separate calls that each return the delegate's flag.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_addUser(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.addUser(username);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_deleteUser(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.deleteUser(username);
        }

        @Override
        public List<String> emdk_multiuser_10_IMultiUserManager_getUsers() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getUsers();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_getUserEnabled(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getUserEnabled(username);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_enableUser(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.enableUser(username);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_disableUser(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.disableUser(username);
        }

        /**
         * setUserPassword carries an int flags value through untouched. setEncryptedPassword is a
         * separate entry point with no flags.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_setUserPassword(String username, String password, int flags) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.setUserPassword(username, password, flags);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_setEncryptedPassword(String username, String password) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.setEncryptedPassword(username, password);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_enableAdminPermission(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.enableAdminPermission(username);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_disableAdminPermission(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.disableAdminPermission(username);
        }

        /**
         * Multi-user mode and data separation each have their own enable and disable calls. Their
         * current state is read back through isMultiUserEnabled and isDataSeparationEnabled
         * further down.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_enableMultiUser() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.enableMultiUser();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_disableMultiUser() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.disableMultiUser();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_enableDataSeparation() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.enableDataSeparation();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_disableDataSeparation() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.disableDataSeparation();
        }

        /**
         * Protected processes are added and removed by name here and listed later by
         * getProtectedProcesses, which takes an int flags value.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_addProtectedProcess(String processName) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.addProtectedProcess(processName);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_removeProtectedProcess(String processName) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.removeProtectedProcess(processName);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_deleteUserData(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.deleteUserData(username);
        }

        /**
         * These lock calls reach motorolaMultiUserManager; the 32-segment settings methods with
         * the same names reach a different delegate.
         */
        @Override
        public void emdk_multiuser_10_IMultiUserManager_clearLock() throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.clearLock();
        }

        @Override
        public void emdk_multiuser_10_IMultiUserManager_saveLockPassword(String password) throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.saveLockPassword(password);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_isLockPasswordEnabled() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.isLockPasswordEnabled();
        }

        @Override
        public String emdk_multiuser_10_IMultiUserManager_getActiveUser() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getActiveUser();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_isMultiUserEnabled() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.isMultiUserEnabled();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_isDataSeparationEnabled() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.isDataSeparationEnabled();
        }

        /**
         * Takes the current and the new password together, so the delegate can check the old one
         * before changing it. The stub itself compares nothing.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_setPassword(String currentPassword, String newPassword) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.setPassword(currentPassword, newPassword);
        }

        /**
         * Three login paths exist: login, remoteLogin, which also carries an int remoteResult, and
         * cachedLogin. logout takes no arguments, so the delegate decides which session it ends.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_login(String username, String password) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.login(username, password);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_remoteLogin(String username, String password, int remoteResult) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.remoteLogin(username, password, remoteResult);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_logout() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.logout();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_cachedLogin(String username, String password) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.cachedLogin(username, password);
        }

        /**
         * hasAdminPermission takes no name and so answers for whichever user the delegate treats
         * as current; userHasAdminPermission asks about a named user.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_hasAdminPermission() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.hasAdminPermission();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_userHasAdminPermission(String username) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.userHasAdminPermission(username);
        }

        /**
         * Remote authentication has separate enable, disable and query calls, each returning the
         * delegate's boolean.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_enableRemoteAuth() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.enableRemoteAuth();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_disableRemoteAuth() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.disableRemoteAuth();
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_isRemoteAuthEnabled() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.isRemoteAuthEnabled();
        }

        /**
         * The address, port and encryption type go to the delegate as three separate values.
         * getServerCredentials returns a single String, whose layout is produced by the delegate.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_setServerCredentials(String mServerIP, int mPort, int mEncryptionType) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.setServerCredentials(mServerIP, mPort, mEncryptionType);
        }

        @Override
        public String emdk_multiuser_10_IMultiUserManager_getServerCredentials() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getServerCredentials();
        }

        @Override
        public List<String> emdk_multiuser_10_IMultiUserManager_getProtectedProcesses(int flags) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getProtectedProcesses(flags);
        }

        /**
         * The attempts count is forwarded without a range check, so 0 or negative values reach the
         * delegate unchanged.
         */
        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_setScreenUnlockAttempts(int failedAttemptsBeforeTimeout) throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.setScreenUnlockAttempts(failedAttemptsBeforeTimeout);
        }

        @Override
        public int emdk_multiuser_10_IMultiUserManager_getScreenUnlockAttempts() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.getScreenUnlockAttempts();
        }

        /**
         * The application-closing, suspend, resume and reboot calls are void. The client's call
         * returns only when the delegate method returns or throws.
         */
        @Override
        public void emdk_multiuser_10_IMultiUserManager_closeActiveUserApplications() throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.closeActiveUserApplications();
        }

        @Override
        public void emdk_multiuser_10_IMultiUserManager_suspendDevice() throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.suspendDevice();
        }

        @Override
        public void emdk_multiuser_10_IMultiUserManager_resumeDevice() throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.resumeDevice();
        }

        @Override
        public void emdk_multiuser_10_IMultiUserManager_rebootDevice() throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.rebootDevice();
        }

        /**
         * The IntentFilter, pattern type, component set and target activity are passed
         * positionally. The parameter names differ from those in replacePreferredAct, but both
         * calls hand the same four kinds of value to the delegate in the same order.
         */
        @Override
        public void emdk_multiuser_10_IMultiUserManager_addPreferredAct(final IntentFilter intent, int patternType, final ComponentName[] set,
                final ComponentName activity) throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.addPreferredAct(intent, patternType, set, activity);
        }

        @Override
        public void emdk_multiuser_10_IMultiUserManager_replacePreferredAct(final IntentFilter filter, int match, final ComponentName[] set,
                final ComponentName activity) throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.replacePreferredAct(filter, match, set, activity);
        }

        /**
         * Clears preferred-activity entries for one package name, with no filter argument.
         */
        @Override
        public void emdk_multiuser_10_IMultiUserManager_clearPackagePreferredAct(String packageName) throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.clearPackagePreferredAct(packageName);
        }

        /**
         * The long time value is forwarded unchanged.
         */
        @Override
        public void emdk_multiuser_10_IMultiUserManager_gotoSleep(long time) throws RemoteException {
            checkCaller();
            motorolaMultiUserManager.gotoSleep(time);
        }

        @Override
        public boolean emdk_multiuser_10_IMultiUserManager_isDsModeEnabled() throws RemoteException {
            checkCaller();
            return motorolaMultiUserManager.isDsModeEnabled();
        }

        /**
         * The 32-segment multiuser calls all go to motorola321MultiUserManager. Password age and
         * thresholds are plain ints, with no check here that the warning threshold stays below the
         * expiration threshold.
         */
        @Override
        public int emdk_multiuser_32_IMultiUserManager_getPasswordDaysLeft() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getPasswordDaysLeft();
        }

        @Override
        public void emdk_multiuser_32_IMultiUserManager_setPasswordWarnThreshold(int warnAge) throws RemoteException {
            checkCaller();
            motorola321MultiUserManager.setPasswordWarnThreshold(warnAge);
        }

        @Override
        public void emdk_multiuser_32_IMultiUserManager_setPasswordExpirationThreshold(int maxDays) throws RemoteException {
            checkCaller();
            motorola321MultiUserManager.setPasswordExpirationThreshold(maxDays);
        }

        @Override
        public int emdk_multiuser_32_IMultiUserManager_getPasswordWarnThreshold() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getPasswordWarnThreshold();
        }

        @Override
        public int emdk_multiuser_32_IMultiUserManager_getPasswordExpirationThreshold() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getPasswordExpirationThreshold();
        }

        /**
         * Camera status is a boolean in both directions, set and read through the same delegate.
         */
        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_setCameraStatus(boolean status) throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.setCameraStatus(status);
        }

        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_getCameraStatus() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getCameraStatus();
        }

        /**
         * These USB and ADB calls return boolean, unlike the int-returning getters on the USB mode
         * interface above, and they reach a different delegate.
         */
        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_setUsbMassStorageMode(boolean mode) throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.setUsbMassStorageMode(mode);
        }

        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_getUsbMassStorageMode() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getUsbMassStorageMode();
        }

        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_setAdbDebugMode(boolean mode) throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.setAdbDebugMode(mode);
        }

        @Override
        public boolean emdk_multiuser_32_IMultiUserManager_getAdbDebugMode() throws RemoteException {
            checkCaller();
            return motorola321MultiUserManager.getAdbDebugMode();
        }

        /**
         * The key value arrives as a hex string and is forwarded without parsing or length checks.
         * Keys are later referred to by keyName in the storage calls below.
         */
        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_installEncryptKey(String keyName, String keyHexValue) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.installEncryptKey(keyName, keyHexValue);
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_revokeEncryptKey(String keyName) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.revokeEncryptKey(keyName);
        }

        /**
         * The six arguments keep their order: name, storage type, key name, mount path, auto-mount
         * flag and size. efsSize is a long passed unchanged, so a zero or negative size is not
         * rejected here.
         */
        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_createEfs(String efsName, String storageType, String keyName, String mountPath, boolean isAutoMount, long efsSize)
                throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.createEfs(efsName, storageType, keyName, mountPath, isAutoMount, efsSize);
        }

        /**
         * deleteEfs and checkEfsMountStatus take an efsPath, while mountEfs and unmountEfs take an
         * efsName. Callers must supply whichever one each method's parameter names.
         */
        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_deleteEfs(String efsPath, String storageType) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.deleteEfs(efsPath, storageType);
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_mountEfs(String efsName, String storageType) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.mountEfs(efsName, storageType);
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_unmountEfs(String efsName, String storageType) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.unmountEfs(efsName, storageType);
        }

        /**
         * Returns the delegate's list of Bundles; the stub does not read or reshape their
         * contents.
         */
        @Override
        public List<Bundle> emdk_securestorage_12_ISecureStorageService_getEfsList(String storageType) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.getEfsList(storageType);
        }

        /**
         * The SD-card encryption calls name the key to use. The encryption state and the
         * encrypting key's name are read back through separate calls.
         */
        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_encryptSdcard(String keyName) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.encryptSdcard(keyName);
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_getSdcardEncryptionState() throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.getSdcardEncryptionState();
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_formatSdcard() throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.formatSdcard();
        }

        @Override
        public String emdk_securestorage_12_ISecureStorageService_getSdcardEncryptedKeyName() throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.getSdcardEncryptedKeyName();
        }

        /**
         * Returns the delegate's key list as Bundles, in the same form as getEfsList.
         */
        @Override
        public List<Bundle> emdk_securestorage_12_ISecureStorageService_getKeyList() throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.getKeyList();
        }

        @Override
        public boolean emdk_securestorage_12_ISecureStorageService_checkEfsMountStatus(String efsPath, String storageType) throws RemoteException {
            checkCaller();
            return motorolaSecureStorageService.checkEfsMountStatus(efsPath, storageType);
        }

        /**
         * The only 32-segment secure-storage call, routed to the 321-named delegate rather than to
         * motorolaSecureStorageService.
         */
        @Override
        public boolean emdk_securestorage_32_ISecureStorageService_isSdcardMounted() throws RemoteException {
            checkCaller();
            return motorola321SecureStorageService.isSdcardMounted();
        }

    }
}
