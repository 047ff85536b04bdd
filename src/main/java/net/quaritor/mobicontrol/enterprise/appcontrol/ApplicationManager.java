package net.quaritor.mobicontrol.enterprise.appcontrol;

import java.util.List;

/**
 * Package-level control surface. ApplicationManagerFactory builds an ApplicationManagerImpl and
 * hands the same instance to every caller in the process. The install and uninstall permission
 * setters take a name that may contain a wildcard. The matching getters, and every other method,
 * take one exact package name. getAppStatus returns an AppPropertyInfo.AppStatus with codes 0 to
 * 3, while getNativeAppStatus returns a plain int. getAppPropertyInfo returns a record whose
 * counters and flags are public and mutable. unregisterPackageReceiver is the counterpart of
 * registerPackageReceiver.
 */
public interface ApplicationManager {
    /**
     * Register Native Package Receiver
     */
    void registerPackageReceiver();
    
    /**
     * Unregister native Receiver.
     */
    void unregisterPackageReceiver();

    /**
     * Install application.
     * 
     * @param packageFileName path of the APK file
     * @param external true to install on external storage
     * @return true/false
     */
    boolean installApplication(String packageFileName, boolean external);

    /**
     * Uninstall Application.
     * 
     * @param packageName Android package
     * @return true/ false
     */
    boolean uninstallApplication(String packageName);

    /**
     * Wipe application data.
     * 
     * @param packageName Android Package
     */
    void wipeApplicationData(String packageName);

    /**
     * Enable/Disable Application.
     * 
     * 
     * @param packageName Android Package name
     * @param enableApp enable/disable true as enable
     */
    void setEnabledApplication(String packageName, boolean enableApp);

    /**
     * Launch/Hide App.
     * 
     * @param packageName Android package
     * @param enableAppLaunch enable/disable true as enable
     */
    void setEnabledApplicationLaunch(String packageName, boolean enableAppLaunch);

    /**
     * Enable/Disable application Installation.
     * 
     * @param packageNameWithWildCard AndroidPackge
     * @param enableInstall enable/disable true as enable
     */
    void setEnabledApplicationInstall(String packageNameWithWildCard, boolean enableInstall);

    /**
     * Enable/Disable application Uninstall.
     * 
     * @param packageNameWithWildCard AndroidPackge
     * @param enableUninstall enable/disable true as enable
     */
    void setEnabledApplicationUninstall(String packageNameWithWildCard, boolean enableUninstall);

    /**
     * Is Enabled application install.
     * 
     * @param packageName AndroidPackge
     * @return true if enabled, false otherwise
     */
    boolean isEnabledApplicationInstall(String packageName);

    /**
     * Is Enabled application Uninstall.
     * 
     * @param packageName AndroidPackge
     * @return true if enabled, false otherwise
     */
    boolean isEnabledApplicationUninstall(String packageName);

    /**
     * Force close application.
     * 
     * @param packageName AndroidPackge
     */
    void forceStopPackage(String packageName);

    /**
     * Check Application is Installed.
     * 
     * 
     * @param packageName AndroidPackge
     * @return true if available; false otherwise
     */
    boolean isApplicationInstalled(String packageName);

    /**
     * Check Application is Running in Foreground.
     * 
     * 
     * @param packageName Android package
     * @return true/ false
     */
    boolean isApplicationForeground(String packageName);

    /**
     * Returns the list of installed package names.
     * 
     * @param includeSystem true to list system apps as well
     * @return List of package names
     */
    List<String> getInstalledApps(boolean includeSystem);

    /**
     * Native enabled state of the application.
     * 
     * @param name Android package
     * @return status code
     */
    int getNativeAppStatus(String name);

    /**
     * Returns the stored properties for a package.
     * 
     * @param packageName AndroidPackge
     * @return {@code AppPropertyInfo} object
     */
    AppPropertyInfo getAppPropertyInfo(String packageName);

    /**
     * Removes the stored properties for a package.
     * 
     * @param packageName AndroidPackge
     */
    void removeAppPropertyInfo(String packageName);

    /**
     * Returns the appstatus for given packagename
     * 
     * @param packageName AndroidPackge
     * @return appstatus for given packageName
     */
    AppPropertyInfo.AppStatus getAppStatus(String packageName);
}
