package net.quaritor.mobicontrol.enterprise;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManagerFactory;
import net.quaritor.mobicontrol.enterprise.appcontrol.settings.SettingsUIRestrictionPrefs;

/**
 * Service that handles intents use to manipulate application states under the enterprise framework. The
 * service is intended to facilitate the manual validations of components under the SotiEnterpriseService.
 * Intents are only handled on debug versions.
 *
 * USAGE: <code>
 * adb shell am startservice -a net.quaritor.mobicontrol.enterprise.appcontrol.action.APP_STATUS --ei status 1 --es app "&lt;package&gt;"
 * </code>
 *
 * @see {@link AppPropertyInfo.AppStatus} for valid status codes.
 */
public final class SotiApplicationControlTestService extends IntentService
{
	/**
	 * Used to change an application control or launch states. The application is designated by setting the "app" extra
	 * parameter, the status is identified by setting the "status" extra parameter.
	 */
	public static final String ACTION_APP_STATUS = "net.quaritor.mobicontrol.enterprise.appcontrol.action.APP_STATUS";

	/**
	 * Used to change system-wide application control preferences
	 *
	 * @see {@link SettingsUIRestrictionPrefs}
	 */
	public static final String ACTION_SYSTEM_CONFIG = "net.quaritor.mobicontrol.enterprise.appcontrol.action.SYSTEM_CONFIG";

	/**
	 * Extra parameter used to identify the target application to manipulate.
	 */
	public static final String EXTRA_PARAM_APP = "app";

	/**
	 * Extra parameter to specify an application get or set status (i.e. enabled, disabled, default, etc.).
	 */
	public static final String EXTRA_PARAM_STATUS = "status";

	/**
	 * Extra parameter to specify a class name for an underlying component.
	 */
	public static final String EXTRA_PARAM_COMPONENT_CLASS = "cls";

	/**
	 * Extra parameter to specify an inner class name for an underlying component.
	 */
	public static final String EXTRA_PARAM_COMPONENT_INNER_CLASS = "inner";

	/**
	 * Extra parameter to allow operation of the credentials store reset sub-system.
	 */
	public static final String EXTRA_PARAM_ALLOW_CREDENTIALS_RESET = "allow-keystore-reset";

	/**
	 * Extra parameter to allow operation of the credentials store certificate installer. Certificates from external
	 * storage can be installed onto the system store if this flag is enabled.
	 */
	public static final String EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE = "allow-cert-install";

	/**
	 * Default CTOR
	 */
	public SotiApplicationControlTestService()
	{
		super("SotiApplicationControlTestService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
        // Null intents and non-debug builds are ignored entirely.
        if (intent != null && SotiApiPackageUtil.isDebugVersion(getApplicationContext()))
        {
            // An app status request needs the app extra; an empty package name is ignored as well.
            if (ACTION_APP_STATUS.equals(intent.getAction()) && intent.hasExtra(EXTRA_PARAM_APP))
            {
                final String pkgName = intent.getStringExtra(EXTRA_PARAM_APP);
                if (!TextUtils.isEmpty(pkgName))
                {
                    // The class is applied before the inner class, so "$inner" lands after the
                    // class name. For example, app "com.example", cls ".Main" and inner "Tab" give
                    // "com.example/.Main$Tab".
                    final String component = insertInnerClassIfNecessary(
                            intent, insertClassNameIfNecessary(intent, pkgName));

                    // When status is missing it defaults to -1, which only queries the current
                    // state.
                    final int status = intent.getIntExtra(EXTRA_PARAM_STATUS, -1);
                    doHandleApplicationIntent(component, status);
                }
            }
            else if (ACTION_SYSTEM_CONFIG.equals(intent.getAction()))
            {
                doHandleSystemIntent(intent);
            }
        }
    }

	private void doHandleSystemIntent(Intent intent)
	{
		if (intent.hasExtra(EXTRA_PARAM_ALLOW_CREDENTIALS_RESET))
		{
			// Only the value 1 allows the feature; any other int disallows it. The default of 1
			// applies only when the extra is present but not an int.
			final boolean isAllowed =
						(1 == intent.getIntExtra(EXTRA_PARAM_ALLOW_CREDENTIALS_RESET, 1));

			SettingsUIRestrictionPrefs.getInstance(
					getApplicationContext()).setAllowCredentialsStoreReset(isAllowed);
		}

		if (intent.hasExtra(EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE))
		{
			final boolean isAllowed =
						(1 == intent.getIntExtra(EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE, 1));

			SettingsUIRestrictionPrefs.getInstance(
					getApplicationContext()).setAllowExternalCertificateInstall(isAllowed);
		}
	}

	private void doHandleApplicationIntent(final String component, final int status)
	{
		ApplicationManager manager = ApplicationManagerFactory.getInstance(this);
		// With no manager available, the request is dropped silently.
		if (manager != null)
		{
			// A status of -1 means no status was given: only report the current one
			if ( -1 == status)
			{
				Log.i("mdm-service",
                        String.format("App status for app{%s}: %s", component, manager.getAppStatus(component)));
			}
			else
			{
				final AppPropertyInfo.AppStatus newStatus = AppPropertyInfo.AppStatus.fromRaw(status);

				// Launch is allowed only for ENABLED and DEFAULT; every other status that fromRaw
				// returns disables it.
				manager.setEnabledApplicationLaunch(component,
						newStatus == AppPropertyInfo.AppStatus.ENABLED || newStatus == AppPropertyInfo.AppStatus.DEFAULT);
				Log.i("mdm-service",
                        String.format("Updated app{%s} status=%s", component, newStatus));
			}
		}
	}

	private String insertInnerClassIfNecessary(final Intent intent, final String rawComponentName)
	{
		String response = rawComponentName;

		// The inner class is appended only when cls is also given; an inner extra on its own is
		// ignored.
		if (intent.hasExtra(EXTRA_PARAM_COMPONENT_CLASS) &&
				intent.hasExtra(EXTRA_PARAM_COMPONENT_INNER_CLASS))
		{
			response += "$" + intent.getStringExtra(EXTRA_PARAM_COMPONENT_INNER_CLASS);
		}

		return response;
	}

	private String insertClassNameIfNecessary(final Intent intent, final String rawComponentName)
	{
		String returnValue = rawComponentName;

		if (intent.hasExtra(EXTRA_PARAM_COMPONENT_CLASS))
		{
			// When app already holds "pkg/cls", only its package is kept and the cls extra
			// replaces the class. For example, app "a.b/.Old" with cls ".New" gives "a.b/.New".
			if (rawComponentName.contains("/"))
			{
				final ComponentName localComponent = ComponentName.unflattenFromString(rawComponentName);
				// "pkg/" with no class does not parse; its package is what stands before the slash.
				returnValue = localComponent != null ? localComponent.getPackageName() : rawComponentName.substring(0, rawComponentName.indexOf('/'));
			}

			returnValue += "/" + intent.getStringExtra(EXTRA_PARAM_COMPONENT_CLASS);
		}

		return returnValue;
	}
}
