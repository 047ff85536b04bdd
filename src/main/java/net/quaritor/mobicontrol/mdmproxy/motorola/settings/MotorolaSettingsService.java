package net.quaritor.mobicontrol.mdmproxy.motorola.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.proxyframework.ISettingsService;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards each call one to one to the remote ISettingsService, logging it first under the
 * "soti-proxy-motorola" tag. Arguments are not checked and results are not altered. A
 * RemoteException from the lookup or from the call goes straight to the caller. The same interface
 * is also bound by Motorola321SettingsService.
 */
public class MotorolaSettingsService extends BaseExternalServiceWrapper<ISettingsService> {

    public MotorolaSettingsService(@NotNull Context context) {
        super(context);
    }

    /**
     * Stub.asInterface returns the local object when the binder lives in this process, and a proxy
     * that marshals each call otherwise.
     */
    @Override
    protected ISettingsService getFromBinder(IBinder binder) {
        return ISettingsService.Stub.asInterface(binder);
    }

    /**
     * Looked up on every call rather than held in a field, so each method uses whatever getService
     * returns at that moment.
     */
    private ISettingsService getSettingsProxy() throws RemoteException {
        return getService(new Intent(ISettingsService.class.getName()));
    }

    /**
     * Inserts a string value into the Secure settings table.
     *
     * @param name
     * The name of the setting to be changed
     * @param value
     * The new string value of the setting
     */
    public boolean securePutString(String name, String value) throws RemoteException {
        // Both the name and the value are written to the log in full.
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][securePutString] name: %s, value: %s", name, value));
        return getSettingsProxy().securePutString(name, value);
    }

    /**
     * Inserts a int value into the Secure settings table.
     *
     * @param name
     * The name of the setting to be changed
     * @param value
     * The new int value of the setting
     */
    public boolean securePutInt(String name, int value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][securePutInt] name: %s, value: %d", name, value));
        return getSettingsProxy().securePutInt(name, value);
    }

    /**
     * Inserts a long value into the Secure settings table.
     *
     * @param name
     * The name of the setting to be changed
     * @param value
     * The new long value of the setting
     */
    public boolean securePutLong(String name, long value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][securePutLong] name: %s, value: %d", name, value));
        return getSettingsProxy().securePutLong(name, value);
    }

    /**
     * Inserts a float value into the Secure settings table.
     *
     * @param name
     * The name of the setting to be changed
     * @param value
     * The new float value of the setting
     */
    public boolean securePutFloat(String name, float value) throws RemoteException {
        // %f prints six decimal places, so 0.5 logs as 0.500000; the decimal separator follows the
        // default locale.
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][securePutFloat] name: %s, value: %f", name, value));
        return getSettingsProxy().securePutFloat(name, value);
    }

    /**
     * Gets the backlight brightness
     */
    public int getBacklightBrightness() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][getBacklightBrightness]");
        return getSettingsProxy().getBacklightBrightness();
    }

    /**
     * Sets the backlight brightness
     *
     * @param brightness
     * The new backlight brightness value
     */
    public void setBacklightBrightness(int brightness) throws RemoteException {
        // The brightness is passed through unchecked; any range is enforced only by the remote
        // service.
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setBacklightBrightness] %d", brightness));
        getSettingsProxy().setBacklightBrightness(brightness);
    }

    /**
     * Get the current animation scale values.
     */
    public float[] getAnimationScales() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][getAnimationScales]");
        return getSettingsProxy().getAnimationScales();
    }

    /**
     * Change the current animation scale values.
     *
     * @param scales
     * The new scale values
     */
    public void setAnimationScales(float[] scales) throws RemoteException {
        // Arrays.toString gives "null" for a null array, so this log line does not throw. The
        // array itself is passed on as is.
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setAnimationScales] %s", Arrays.toString(scales)));
        getSettingsProxy().setAnimationScales(scales);
    }

    /**
     * Checks whether the given location provider is enabled
     *
     * @param provider
     * The provider to check
     */
    public boolean isLocationProviderEnabled(String provider) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][isLocationProviderEnabled] %s", provider));
        // The provider string is forwarded without checking that such a provider exists.
        return getSettingsProxy().isLocationProviderEnabled(provider);
    }

    /**
     * Enables or disables the given location provider
     *
     * @param provider
     * The provider for which the settings has to change
     * @param enabled
     * True to enable the location provider, false to disable it
     */
    public void setLocationProviderEnabled(String provider, boolean enabled) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setLocationProviderEnabled] provider: %s ; enabled: %s", provider, enabled));
        getSettingsProxy().setLocationProviderEnabled(provider, enabled);
    }

    /**
     * Get the ComponentNames for all active Device Administrators
     */
    public List<ComponentName> getAllDeviceAdmins() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][getAllDeviceAdmins]");
        // The list is returned exactly as the binder call delivers it.
        return getSettingsProxy().getAllDeviceAdmins();
    }

    /**
     * Activates a device administrator.
     *
     * @param adminReceiver
     * The component name which should be active
     */
    public void setActiveAdmin(ComponentName adminReceiver) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setActiveAdmin] %s", adminReceiver));
        // The admin component is forwarded unchecked; activation and its result depend on the
        // remote service.
        getSettingsProxy().setActiveAdmin(adminReceiver);
    }

    /**
     * Removes the active device administrator
     *
     * @param adminReceiver
     * The component name which is currently an active admin
     */
    public void removeActiveAdmin(ComponentName adminReceiver) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][removeActiveAdmin] %s", adminReceiver));
        getSettingsProxy().removeActiveAdmin(adminReceiver);
    }

    /**
     * Gets the Intent assigned to the given key shortcut
     *
     * @param key
     * The keychar shortcut whose Intent is required
     */
    public Intent getIntentForShortcut(char key) throws RemoteException {
        // A char formatted with %s logs as the character itself, so 'a' logs as a.
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][getIntentForShortcut] %s", key));
        return getSettingsProxy().getIntentForShortcut(key);
    }

    /**
     * Clears the Intent assigned to the given key shortcut
     *
     * @param key
     * The keychar shortcut whose Intent has to be cleared
     */
    public void clearShortcut(char key) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][clearShortcut] %s", key));
        getSettingsProxy().clearShortcut(key);
    }

    /**
     * Updates the Intent assigned to the given key shortcut
     *
     * @param key
     * The keychar shortcut whose Intent has to be updated
     * @param intent
     * Intent to be launched for this shortcut
     */
    public void updateShortcut(char key, Intent intent) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][updateShortcut] key: %s ; intent: %s", key, intent));
        // The intent is logged through its toString and then passed on to be stored for the key.
        getSettingsProxy().updateShortcut(key, intent);
    }

    /**
     * Forces the app with the given package name to stop
     *
     * @param packageName
     * The package name of the app
     */
    public void forceAppStop(String packageName) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][forceAppStop] %s", packageName));
        // Nothing is returned, so the caller cannot tell from this call whether the app was
        // stopped.
        getSettingsProxy().forceAppStop(packageName);
    }

    /**
     * Clears all the data related to an app with the given package name
     *
     * @param packageName
     * The package name of the app
     */
    public boolean clearAppData(String packageName) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][clearAppData] %s", packageName));
        // The boolean result of the remote call is the only success signal; nothing else is
        // checked here.
        return getSettingsProxy().clearAppData(packageName);
    }

    /**
     * Moves an app between internal memory and SD Card
     *
     * @param packageName
     * The package name of the app
     * @param onSDCard
     * True to move the app to SD Card else it will be moved to internal memory
     */
    public boolean changeAppSDCardState(String packageName, boolean onSDCard) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][changeAppSDCardState] packageName: %s, onSDCard: %s", packageName, onSDCard));
        // true moves the app to the SD card; false moves it to internal memory.
        return getSettingsProxy().changeAppSDCardState(packageName, onSDCard);
    }

    /**
     * Gets the storage statistics of the given application
     *
     * @param packageName
     * The package name of the application
     */
    public PackageStats getPackageSize(String packageName) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][getPackageSize] %s", packageName));
        return getSettingsProxy().getPackageSize(packageName);
    }

    /**
     * Sets the background data setting
     *
     * @param enable
     * True to enable background data
     */
    public void setBackgroundDataSetting(boolean enable) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setBackgroundDataSetting] %s", enable));
        getSettingsProxy().setBackgroundDataSetting(enable);
    }

    /**
     * Sets the time in milliseconds
     *
     * @param ms
     * The time in milliseconds
     */
    public void setTime(long ms) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setTime] %d", ms));
        // The value is passed on in milliseconds without any conversion.
        getSettingsProxy().setTime(ms);
    }

    /**
     * Sets the time zone of the system
     *
     * @param tz
     * The time zone id
     */
    public void setTimeZone(String tz) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setTimeZone] %s", tz));
        // The time zone id is forwarded as a plain string; it is not validated here.
        getSettingsProxy().setTimeZone(tz);
    }

    /**
     * Mounts the SD Card to the Filesystem
     */
    public boolean mountSDCard() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][mountSDCard]");
        return getSettingsProxy().mountSDCard();
    }

    /**
     * Unmounts the SD Card from the Filesystem
     */
    public boolean unMountSDCard() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][unmountSDCard]");
        // The log text spells this unmountSDCard, so search the logs for that spelling.
        return getSettingsProxy().unMountSDCard();
    }

    /**
     * Erases all the contents on the SD Card
     */
    public boolean eraseSDCard() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][eraseSDCard]");
        // This erases everything on the SD card. The boolean result from the remote side is
        // returned unchanged.
        return getSettingsProxy().eraseSDCard();
    }

    /**
     * Returns the list of supported locales on the device
     */
    public List<String> getAllLocales() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][getAllLocales]");
        return getSettingsProxy().getAllLocales();
    }

    /**
     * Returns the locale currently set on the device
     */
    public String getCurrentLocale() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][getCurrentLocale]");
        return getSettingsProxy().getCurrentLocale();
    }

    /**
     * Sets the current locale on the device
     *
     * @param locale
     * The new locale to be set
     */
    public boolean setCurrentLocale(String locale) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][setCurrentLocale] %s", locale));
        // The locale string is forwarded unchecked. Success is reported only through the returned
        // boolean.
        return getSettingsProxy().setCurrentLocale(locale);
    }

    /**
     * Closes the Settings activities
     */
    public void closeSettingsActivities() throws RemoteException {
        Log.d("soti-proxy-motorola", "[MotorolaSettingsService][closeSettingsActivities]");
        getSettingsProxy().closeSettingsActivities();
    }

    /**
     * Gets the value for the specified Boolean key stored in LatinIME
     *
     * @param name
     * key to match the value to be got for boolean data
     * @param value
     * default value in case no data is present for the given key
     */
    public boolean latinIMEGetBoolean(String name, boolean value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][latinIMEGetBoolean] name: %s, value: %s", name, value));
        // The second argument is the default the remote side returns when the key has no data. It
        // is not a value to store.
        return getSettingsProxy().latinIMEGetBoolean(name, value);
    }

    /**
     * Sets the value for the specified Boolean key in LatinIME
     *
     * @param name
     * key to put the value for
     * @param value
     * boolean to put for the given key
     */
    public void latinIMEPutBoolean(String name, boolean value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][latinIMEPutBoolean] name: %s, value: %s", name, value));
        getSettingsProxy().latinIMEPutBoolean(name, value);
    }

    /**
     * Gets the value for the specified String key stored in LatinIME
     *
     * @param name
     * key to match the string to get
     * @param value
     * default value in case no data is present for the given key
     */
    public String latinIMEGetString(String name, String value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][latinIMEGetString] name: %s, value: %s", name, value));
        // As with latinIMEGetBoolean, value is the fallback returned for a missing key, not data
        // to write.
        return getSettingsProxy().latinIMEGetString(name, value);
    }

    /**
     * Sets the value for the specified String key in LatinIME
     *
     * @param name
     * key to put the string for
     * @param value
     * string to put for the given key
     */
    public void latinIMEPutString(String name, String value) throws RemoteException {
        Log.d("soti-proxy-motorola", String.format("[MotorolaSettingsService][latinIMEPutString] name: %s, value: %s", name, value));
        // Unlike the getters, here value is the string actually stored under name.
        getSettingsProxy().latinIMEPutString(name, value);
    }
}
