/*
 * Holds, as one eagerly created singleton, the managers the enterprise binder uses.
 * startController builds one key store helper shared by the VPN and certificate managers, then
 * gets the device policy service, builds each manager through its provider, and finally registers
 * the email receiver. stopController clears the notifier's callbacks and unregisters that
 * receiver, but leaves every field assigned. Each getter returns null until startController has
 * run. stopController needs startController to have run first, because it calls
 * emailAccountManager.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Handler;
import android.util.Slog;

import net.quaritor.mobicontrol.enterprise.cert.CertificateManager;
import net.quaritor.mobicontrol.enterprise.cert.CertificateServiceProvider;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelperProvider;
import net.quaritor.mobicontrol.enterprise.email.EmailAccountManager;
import net.quaritor.mobicontrol.enterprise.email.EmailServiceProvider;
import net.quaritor.mobicontrol.enterprise.permission.PermissionManager;
import net.quaritor.mobicontrol.enterprise.permission.PermissionServiceProvider;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileManager;
import net.quaritor.mobicontrol.enterprise.vpn.VpnServiceProvider;

import org.jetbrains.annotations.NotNull;

final class SotiEnterpriseServiceController {

	/**
	 * Created when the class loads; the private constructor makes this the only instance.
	 */
	private static final SotiEnterpriseServiceController SERVICE_CONTROLLER = new SotiEnterpriseServiceController();

	private DevicePolicyManager devicePolicyManager;

	private EmailAccountManager emailAccountManager;

	private VpnProfileManager vpnProfileManager;

	private CertificateManager certificateManager;

	private PermissionManager permissionManager;

	private SotiEnterpriseServiceController() {
	}

	static SotiEnterpriseServiceController getEnterpriseServiceController() {
		return SERVICE_CONTROLLER;
	}

	/**
	 * The key store helper is built before the VPN and certificate providers because both take it.
	 * The email provider gets the caller's handler.
	 */
	void startController(@NotNull Context appContext, @NotNull Handler preferredHandler) {

		Slog.i("soti-mdm-service", "[startController] - begin");

		// build key store helper
		final KeyStoreHelper keyStoreHelper = new KeyStoreHelperProvider().get();

		// build device policy manager
		devicePolicyManager = (DevicePolicyManager) appContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// build account administrator
		emailAccountManager = new EmailServiceProvider(appContext, preferredHandler).get();
		// build vpn manager
		vpnProfileManager = new VpnServiceProvider(keyStoreHelper).get();
		// build certificate service
		certificateManager = new CertificateServiceProvider(appContext, keyStoreHelper).get();
		// build permission manager
		permissionManager = new PermissionServiceProvider(appContext).get();

		// Registered only after every manager is assigned.
		emailAccountManager.registerReceiver();

		Slog.i("soti-mdm-service", "[startController] - end");

	}

	void stopController() {

		Slog.i("soti-mdm-service", "[stopController] - begin");

		SotiEnterpriseNotifier.getInstance().resetEnterpriseCallbacks();
		// Called without a null check, so calling this before startController throws a
		// NullPointerException.
		emailAccountManager.unregisterReceiver();

		Slog.i("soti-mdm-service", "[stopController] - end");
	}

	EmailAccountManager getEmailAccountManager() {
		return emailAccountManager;
	}

	CertificateManager getCertificateManager() {
		return certificateManager;
	}

	VpnProfileManager getVpnProfileManager() {
		return vpnProfileManager;
	}

	DevicePolicyManager getDevicePolicyManager() {
		return devicePolicyManager;
	}

	PermissionManager getPermissionManager() {
		return permissionManager;
	}

}
