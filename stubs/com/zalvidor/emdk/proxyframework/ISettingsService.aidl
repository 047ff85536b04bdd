// Stand-in for the device vendor's SDK interface (no registry serves it): the device settings, with the
// members this app calls. Compiled by the build with Debian's aidl.
package com.zalvidor.emdk.proxyframework;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageStats;

interface ISettingsService {
    boolean securePutString(String name, String value);
    boolean securePutInt(String name, int value);
    boolean securePutLong(String name, long value);
    boolean securePutFloat(String name, float value);
    int getBacklightBrightness();
    void setBacklightBrightness(int brightness);
    float[] getAnimationScales();
    void setAnimationScales(in float[] scales);
    boolean isLocationProviderEnabled(String provider);
    void setLocationProviderEnabled(String provider, boolean enabled);
    List<ComponentName> getAllDeviceAdmins();
    void setActiveAdmin(in ComponentName adminReceiver);
    void removeActiveAdmin(in ComponentName adminReceiver);
    Intent getIntentForShortcut(char key);
    void clearShortcut(char key);
    void updateShortcut(char key, in Intent intent);
    void forceAppStop(String packageName);
    boolean clearAppData(String packageName);
    boolean changeAppSDCardState(String packageName, boolean onSDCard);
    PackageStats getPackageSize(String packageName);
    void setBackgroundDataSetting(boolean enable);
    void setTime(long ms);
    void setTimeZone(String tz);
    boolean mountSDCard();
    boolean unMountSDCard();
    boolean eraseSDCard();
    List<String> getAllLocales();
    String getCurrentLocale();
    boolean setCurrentLocale(String locale);
    void closeSettingsActivities();
    boolean latinIMEGetBoolean(String name, boolean value);
    void latinIMEPutBoolean(String name, boolean value);
    String latinIMEGetString(String name, String value);
    void latinIMEPutString(String name, String value);
    void clearLock();
    void saveLockPassword(String password);
    boolean isLockPasswordEnabled();
}
