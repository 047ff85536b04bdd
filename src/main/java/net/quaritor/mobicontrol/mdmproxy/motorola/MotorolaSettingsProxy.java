/*
 * Proxy for the remote settings service, covering secure settings, display, location, device
 * admins, shortcuts, apps, time, SD card, locale, input method preferences and the lock screen.
 * Each method makes a single forward of its arguments to one remote call and returns that call's
 * result, or nothing. The proxy keeps no state of its own, so calls can come in any order, and
 * each one fails on its own with a RemoteException.
 */
package net.quaritor.mobicontrol.mdmproxy.motorola;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.util.List;

/**
 * Proxy for the settings service calls of the Motorola service.
 */
public final class MotorolaSettingsProxy extends BaseMotorolaServiceProxy {
    public MotorolaSettingsProxy(final Context callerContext) {
        super(callerContext);
    }


    /**
     * The four securePut methods differ only in the value type. Each one returns the service's
     * boolean result without interpreting it.
     */
    public boolean securePutString(String key, String value) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_securePutString(key, value);
    }

    public boolean securePutInt(String key, int value) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_securePutInt(key, value);
    }

    public boolean securePutLong(String key, long value) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_securePutLong(key, value);
    }

    public boolean securePutFloat(String key, float value) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_securePutFloat(key, value);
    }

    /**
     * The brightness int passes unchanged in both directions; this class applies no range check,
     * so values are not clamped here.
     */
    public int getBacklightBrightness() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getBacklightBrightness();
    }

    public void setBacklightBrightness(int brightness) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setBacklightBrightness(brightness);
    }

    /**
     * The float array is returned as received, and setAnimationScales passes its array straight
     * through, so the array's length and order are defined entirely by the service.
     */
    public float[] getAnimationScales() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getAnimationScales();
    }

    public void setAnimationScales(float[] scales) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setAnimationScales(scales);
    }

    /**
     * The provider string is forwarded unchanged. The getter returns a boolean, but the setter
     * returns nothing, so the setter alone does not tell the caller whether the change took
     * effect.
     */
    public boolean isLocationProviderEnabled(String provider) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_isLocationProviderEnabled(provider);
    }

    public void setLocationProviderEnabled(String provider, boolean enable) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setLocationProviderEnabled(provider, enable);
    }

    /**
     * Admins are identified by ComponentName. The list comes back exactly as the remote call
     * returns it, and setActiveAdmin and removeActiveAdmin return no result.
     */
    public List<ComponentName> getAllDeviceAdmins() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getAllDeviceAdmins();
    }

    public void setActiveAdmin(ComponentName admin) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setActiveAdmin(admin);
    }

    public void removeActiveAdmin(ComponentName admin) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_removeActiveAdmin(admin);
    }

    /**
     * All three shortcut methods key on a single char, which is passed unchanged.
     */
    public Intent getIntentForShortcut(char shortcut) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getIntentForShortcut(shortcut);
    }

    public void clearShortcut(char shortcut) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_clearShortcut(shortcut);
    }

    public void updateShortcut(char shortcut, Intent i) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_updateShortcut(shortcut, i);
    }

    /**
     * forceAppStop returns nothing, while clearAppData and changeAppSDCardState return the
     * service's boolean; all three take the package name as is.
     */
    public void forceAppStop(String packageName) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_forceAppStop(packageName);
    }

    public boolean clearAppData(String packageName) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_clearAppData(packageName);
    }

    public boolean changeAppSDCardState(String packageName, boolean state)  throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_changeAppSDCardState(packageName, state);
    }

    /**
     * The PackageStats object is returned exactly as the remote call produced it.
     */
    public PackageStats getPackageSize(final String packageName) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getPackageSize(packageName);
    }

    public void setBackgroundDataSetting(final boolean enabled) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setBackgroundDataSetting(enabled);
    }

    /**
     * The long value is forwarded with no unit conversion or validation in this class.
     */
    public void setTime(final long millis) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setTime(millis);
    }

    public void setTimeZone(final String timeZoneId) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_setTimeZone(timeZoneId);
    }

    /**
     * The three SD card calls take no arguments and return the service's boolean unchanged.
     */
    public boolean mountSDCard() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_mountSDCard();
    }

    public boolean unMountSDCard() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_unMountSDCard();
    }

    public boolean eraseSDCard() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_eraseSDCard();
    }

    /**
     * Locales travel as plain strings, and no parsing happens here; setCurrentLocale returns the
     * service's boolean.
     */
    public List<String> getAllLocales() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getAllLocales();
    }

    public String getCurrentLocale() throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_getCurrentLocale();
    }

    public boolean setCurrentLocale(String locale) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_setCurrentLocale(locale);
    }

    public void closeSettingsActivities() throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_closeSettingsActivities();
    }

    /**
     * def is forwarded together with the key. The proxy itself never substitutes it, so the
     * returned value is entirely the service's reply.
     */
    public boolean latinIMEGetBoolean(String key, boolean def) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_latinIMEGetBoolean(key, def);
    }

    public void latinIMEPutBoolean(String key, boolean val) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_latinIMEPutBoolean(key, val);
    }

    public String latinIMEGetString(String key, String def) throws RemoteException {
        return getRemoteService().emdk_proxyframework_10_ISettingsService_latinIMEGetString(key, def);
    }

    public void latinIMEPutString(String key,  String val) throws RemoteException {
        getRemoteService().emdk_proxyframework_10_ISettingsService_latinIMEPutString(key, val);
    }

    /**
     * These three lock methods forward to remote methods with the 32 segment in their names, while
     * the rest of this class uses 10.
     */
    public void clearLock() throws RemoteException {
        getRemoteService().emdk_proxyframework_32_ISettingsService_clearLock();
    }

    /**
     * The password string is passed unchanged, with no check in this class.
     */
    public void saveLockPassword(String pw) throws RemoteException {
        getRemoteService().emdk_proxyframework_32_ISettingsService_saveLockPassword(pw);
    }

    public boolean isLockPasswordEnabled() throws RemoteException {
        return getRemoteService().emdk_proxyframework_32_ISettingsService_isLockPasswordEnabled();
    }

}
