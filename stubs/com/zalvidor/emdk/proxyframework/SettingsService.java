/*
 * Plain stand-in for the device vendor's settings service (part of the device's SDK): it writes the
 * platform's secure, system and global settings, the time and time zone through the alarm manager,
 * and keeps the rest that its setters are given, answering its getters from that.
 */
package com.zalvidor.emdk.proxyframework;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.os.IBinder;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsService extends Service {
    private static final String[] ANIMATION_SCALES = {Settings.Global.WINDOW_ANIMATION_SCALE,
            Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.ANIMATOR_DURATION_SCALE};

    private final Set<String> enabledLocationProviders = new HashSet<>();
    private final List<ComponentName> deviceAdmins = new ArrayList<>();
    private final Map<Character, Intent> shortcuts = new HashMap<>();
    private final Set<String> appsOnSdCard = new HashSet<>();
    private boolean backgroundData = true;
    private boolean sdCardMounted = true;
    private String currentLocale = Locale.getDefault().toLanguageTag();
    private String lockPassword;

    private final ISettingsService.Stub binder = new ISettingsService.Stub() {
        @Override
        public boolean securePutString(String name, String value) {
            return Settings.Secure.putString(resolver(), name, value);
        }

        @Override
        public boolean securePutInt(String name, int value) {
            return Settings.Secure.putInt(resolver(), name, value);
        }

        @Override
        public boolean securePutLong(String name, long value) {
            return Settings.Secure.putLong(resolver(), name, value);
        }

        @Override
        public boolean securePutFloat(String name, float value) {
            return Settings.Secure.putFloat(resolver(), name, value);
        }

        @Override
        public int getBacklightBrightness() {
            return Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        }

        @Override
        public void setBacklightBrightness(int brightness) {
            Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }

        @Override
        public float[] getAnimationScales() {
            float[] scales = new float[ANIMATION_SCALES.length];
            for (int i = 0; i < scales.length; i++) {
                scales[i] = Settings.Global.getFloat(resolver(), ANIMATION_SCALES[i], 1f);
            }
            return scales;
        }

        @Override
        public void setAnimationScales(float[] scales) {
            for (int i = 0; i < scales.length && i < ANIMATION_SCALES.length; i++) {
                Settings.Global.putFloat(resolver(), ANIMATION_SCALES[i], scales[i]);
            }
        }

        @Override
        public boolean isLocationProviderEnabled(String provider) {
            return enabledLocationProviders.contains(provider);
        }

        @Override
        public void setLocationProviderEnabled(String provider, boolean enabled) {
            if (enabled) {
                enabledLocationProviders.add(provider);
            } else {
                enabledLocationProviders.remove(provider);
            }
        }

        @Override
        public List<ComponentName> getAllDeviceAdmins() {
            return new ArrayList<>(deviceAdmins);
        }

        @Override
        public void setActiveAdmin(ComponentName adminReceiver) {
            if (!deviceAdmins.contains(adminReceiver)) {
                deviceAdmins.add(adminReceiver);
            }
        }

        @Override
        public void removeActiveAdmin(ComponentName adminReceiver) {
            deviceAdmins.remove(adminReceiver);
        }

        @Override
        public Intent getIntentForShortcut(char key) {
            return shortcuts.get(key);
        }

        @Override
        public void clearShortcut(char key) {
            shortcuts.remove(key);
        }

        @Override
        public void updateShortcut(char key, Intent intent) {
            shortcuts.put(key, intent);
        }

        @Override
        public void forceAppStop(String packageName) {
            getSystemService(android.app.ActivityManager.class).killBackgroundProcesses(packageName);
        }

        @Override
        public boolean clearAppData(String packageName) {
            return getSharedPreferences(packageName, MODE_PRIVATE).edit().clear().commit();
        }

        @Override
        public boolean changeAppSDCardState(String packageName, boolean onSDCard) {
            return onSDCard ? appsOnSdCard.add(packageName) : appsOnSdCard.remove(packageName);
        }

        @Override
        public PackageStats getPackageSize(String packageName) {
            return new PackageStats(packageName);
        }

        @Override
        public void setBackgroundDataSetting(boolean enable) {
            backgroundData = enable;
        }

        @Override
        public void setTime(long ms) {
            getSystemService(AlarmManager.class).setTime(ms);
        }

        @Override
        public void setTimeZone(String tz) {
            getSystemService(AlarmManager.class).setTimeZone(tz);
        }

        @Override
        public boolean mountSDCard() {
            boolean changed = !sdCardMounted;
            sdCardMounted = true;
            return changed;
        }

        @Override
        public boolean unMountSDCard() {
            boolean changed = sdCardMounted;
            sdCardMounted = false;
            return changed;
        }

        @Override
        public boolean eraseSDCard() {
            return !sdCardMounted;
        }

        @Override
        public List<String> getAllLocales() {
            List<String> locales = new ArrayList<>();
            for (Locale locale : Locale.getAvailableLocales()) {
                locales.add(locale.toLanguageTag());
            }
            return locales;
        }

        @Override
        public String getCurrentLocale() {
            return currentLocale;
        }

        @Override
        public boolean setCurrentLocale(String locale) {
            if (!getAllLocales().contains(locale)) {
                return false;
            }
            currentLocale = locale;
            return true;
        }

        @Override
        public void closeSettingsActivities() {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }

        @Override
        public boolean latinIMEGetBoolean(String name, boolean value) {
            return latinIME().getBoolean(name, value);
        }

        @Override
        public void latinIMEPutBoolean(String name, boolean value) {
            latinIME().edit().putBoolean(name, value).apply();
        }

        @Override
        public String latinIMEGetString(String name, String value) {
            return latinIME().getString(name, value);
        }

        @Override
        public void latinIMEPutString(String name, String value) {
            latinIME().edit().putString(name, value).apply();
        }

        @Override
        public void clearLock() {
            lockPassword = null;
        }

        @Override
        public void saveLockPassword(String password) {
            lockPassword = password;
        }

        @Override
        public boolean isLockPasswordEnabled() {
            return lockPassword != null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private ContentResolver resolver() {
        return getContentResolver();
    }

    private SharedPreferences latinIME() {
        return getSharedPreferences("latinime", MODE_PRIVATE);
    }
}
