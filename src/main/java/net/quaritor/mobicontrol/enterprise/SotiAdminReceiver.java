package net.quaritor.mobicontrol.enterprise;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserHandle;
import android.util.Slog;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;

/**
 * A device admin receiver. It handles "enabled" and "disabled"
 * system Device admin intents and broadcasts an ACTION_ENTERPRISE_ADMIN_CHANGED to the enterprise service. Additionally it
 * notifies enterprise service via IPC when necessary
 *
 */
public class SotiAdminReceiver extends DeviceAdminReceiver
{
	/**
	 * Notification sent to enterprise service.
	 */
	public final static String ACTION_ENTERPRISE_ADMIN_CHANGED = "net.quaritor.mobicontrol.enterprise.ACTION_ENTERPRISE_ADMIN_CHANGED";
	/**
	 * The extra key is the action with ".status" appended:
	 * "net.quaritor.mobicontrol.enterprise.ACTION_ENTERPRISE_ADMIN_CHANGED.status".
	 */
	public final static String EXTRA_ENTERPRISE_ADMIN_STATUS = ACTION_ENTERPRISE_ADMIN_CHANGED + ".status";

    /**
     * Constants for intent message
     */
	public static final int EVENT_DEVICE_ADMIN_DISABLED = 0;
	/**
	 * Values carried in EXTRA_ENTERPRISE_ADMIN_STATUS and passed to notifyAdminChangedAsync.
	 */
	public static final int EVENT_DEVICE_ADMIN_ENABLED = 1;

	@Override
	public void onEnabled(Context context, Intent intent)
	{
		Slog.d("mdm-service", "Admin enabled!");

		// The broadcast goes out first, then the asynchronous IPC notice, and only then the base
		// class handler.
		broadcastResult(context, EVENT_DEVICE_ADMIN_ENABLED);

		SotiEnterpriseNotifier.getInstance().notifyAdminChangedAsync(context.getPackageName(), EVENT_DEVICE_ADMIN_ENABLED);
		super.onEnabled(context, intent);
	}

	@Override
	public void onDisabled(Context context, Intent intent)
	{
		Slog.d("mdm-service", "Admin disabled!");

		broadcastResult(context, EVENT_DEVICE_ADMIN_DISABLED);

        SotiEnterpriseNotifier.getInstance().notifyAdminChangedAsync(context.getPackageName(), EVENT_DEVICE_ADMIN_DISABLED);
        super.onDisabled(context, intent);
	}

	/**
	 * Broadcasts the new device admin status; above Marshmallow the broadcast goes to the last caller's user.
	 *
	 * @param context
	 *            The Context in which the receiver is running.
	 */
   private static void broadcastResult(Context context, int status)
   {
       Intent innerIntent = new Intent(SotiAdminReceiver.ACTION_ENTERPRISE_ADMIN_CHANGED);
       innerIntent.putExtra(SotiAdminReceiver.EXTRA_ENTERPRISE_ADMIN_STATUS, status);

       // The comparison is strictly greater, so Marshmallow itself still uses a plain
       // sendBroadcast.
       if(Build.VERSION.SDK_INT > AndroidVersionInfo.MARSHMALLOW.getApiLevel())
       {
           // The target user handle is built from SotiApiPackageUtil.getLastCallerId().
           context.sendBroadcastAsUser(innerIntent, new UserHandle(SotiApiPackageUtil.getLastCallerId()));
       }
       else
       {
           context.sendBroadcast(innerIntent);
       }
	}
}
