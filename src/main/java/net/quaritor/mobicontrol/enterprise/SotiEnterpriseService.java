/*
 * Exposes a bound Android service whose binder forwards enterprise-management calls (device admin,
 * certificates, VPN profiles, email accounts, app permissions and the key store) to one
 * process-wide controller. onCreate builds the binder, gets the singleton controller and posts the
 * controller's start onto the main looper, so the managers are built only after onCreate has
 * returned; onDestroy stops the controller. Every binder method does its work while holding one
 * shared lock, so calls arriving on different binder threads reach the managers one at a time. All
 * binder methods except isAdminEnabled first check that the caller holds the management
 * permission, before taking the lock.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.cert.CertificateMetaInfo;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

import org.jetbrains.annotations.Nullable;

/**
 * SOTI specific enterprise service.
 */
public class SotiEnterpriseService extends Service {

	/**
	 * Account type string that isAccountAvailable compares the requested type against.
	 */
	private static final String COM_ANDROID_EMAIL = "com.android.email";

	/**
	 * Shared by every binder method, including callback registration, so only one call at a time
	 * touches the managers or the notifier.
	 */
	private final Object enterpriseServiceLock = new Object();

	/* Enterprise service controller */
	private SotiEnterpriseServiceController enterpriseServiceController;

	/* Enterprise service binder */
	private IBinder enterpriseServiceStub;

	/**
	 * Main-looper handler, used to defer the controller start and also handed to the controller
	 * for building the email manager.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		Slog.i("soti-mdm-service", "[onCreate] Creating MDM service ..");

		// The binder exists before the controller start runs, so onBind can return it while that
		// start is still pending on the main looper.
		enterpriseServiceStub = new EnterpriseServiceBinder();

		// The controller is a static singleton, so managers it built for an earlier instance of
		// this service stay assigned.
		enterpriseServiceController = SotiEnterpriseServiceController.getEnterpriseServiceController();

		Slog.i("soti-mdm-service", "[onCreate] Starting controller via handler ..");

		// Posting makes startController run on the main thread after onCreate returns. The manager
		// getters return their values only once this posted run has assigned them.
		handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				enterpriseServiceController.startController(SotiEnterpriseService.this, handler);
			}
		});

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The same binder instance is returned for every intent.
		return enterpriseServiceStub;
	}

	@Override
	public void onDestroy() {
		Slog.i("soti-mdm-service", "[onDestroy] Destroying MDM service ..");
		// Clears registered callbacks and unregisters the email receiver; the managers themselves
		// are left assigned in the singleton.
		enterpriseServiceController.stopController();
		super.onDestroy();
	}

	/**
	 * Enterprise Service Stub.
	 */
	private class EnterpriseServiceBinder extends IEnterpriseService.Stub {

		/**
		 * What happens when the caller lacks the permission is decided by checkCallerPermission;
		 * this service is passed as its context.
		 */
		private void enforcePermission(final String permission) {
			SotiApiPackageUtil.checkCallerPermission(SotiEnterpriseService.this, permission);
		}

		private void deactivateAdmin(ComponentName adminCN) {
			Slog.d("soti-mdm-service", "Deactivating admin for {" + adminCN + "} ..");
			// Deactivation is immediate, through the device policy service, with no user step.
			enterpriseServiceController.getDevicePolicyManager().removeActiveAdmin(adminCN);
		}

		/**
		 * Activation is delegated to the enabler activity rather than done here. So the admin may
		 * still be inactive right after this returns, and isAdminEnabled can report false until
		 * that activity finishes.
		 */
		private void activateAdmin(ComponentName adminCN) {
			Slog.d("soti-mdm-service", "Activating admin for {" + adminCN + "} ..");
			Intent activateAdminIntent = new Intent(SotiEnterpriseService.this, SotiAdminEnablerActivity.class);
			// A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required for
			// startActivity to work from here.
			activateAdminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activateAdminIntent);
		}

		@Override
		public void registerCallback(IEnterpriseCallback callback) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// Callbacks are held by the notifier singleton, not by this binder; stopController
				// empties that list.
				SotiEnterpriseNotifier.getInstance().addEnterpriseCallback(callback);
			}
		}

		@Override
		public void unregisterCallback(IEnterpriseCallback callback) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				SotiEnterpriseNotifier.getInstance().removeEnterpriseCallback(callback);
			}
		}

		/**
		 * Acts only when the requested state differs from the current one. For example,
		 * enable=true with the admin already active does nothing, and enable=false with it
		 * inactive also does nothing.
		 */
		@Override
		public void setAdminEnabled(boolean enable) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");

			synchronized (enterpriseServiceLock) {

				// The admin component is the admin receiver class in this package; isAdminEnabled
				// checks the same component.
				ComponentName adminCN = new ComponentName(SotiEnterpriseService.this, SotiAdminReceiver.class);
				boolean isCurrentlyActive = enterpriseServiceController.getDevicePolicyManager().isAdminActive(adminCN);

				Slog.d("soti-mdm-service", String.format("[setAdminEnabled] enable=%s, isCurrentlyActive=%s", enable, isCurrentlyActive));

				if (enable && !isCurrentlyActive) {
					activateAdmin(adminCN);
				} else if (!enable && isCurrentlyActive) {
					deactivateAdmin(adminCN);
				}
			}
		}

		@Override
		public boolean isAdminEnabled() {

			synchronized (enterpriseServiceLock) {
				ComponentName adminCN = new ComponentName(SotiEnterpriseService.this, SotiAdminReceiver.class);
				// Reads the same active-admin state that setAdminEnabled compares against, under
				// the same lock.
				return enterpriseServiceController.getDevicePolicyManager().isAdminActive(adminCN);
			}
		}

		@Override
		public boolean installCertificate(String type, byte[] data, String password, String name) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// The boolean comes straight from the certificate manager. The type, data,
				// password and name are passed through unchanged.
				return enterpriseServiceController.getCertificateManager().installCertificate(type, data, password, name);
			}
		}

		@Override
		public boolean deleteCertificate(String type, String name) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getCertificateManager().deleteCertificate(type, name);
			}
		}

		@Override
		public boolean resetCertificates() {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getCertificateManager().resetCertificates();
			}
		}

		@Override
		public boolean isCertificateInstalled(String alias) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getCertificateManager().isCertificateInstalled(alias);
			}
		}

		@Override
		public List<String> listCertificates() {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getCertificateManager().listCertificates();
			}
		}

		@Override
		public CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// Any exception from the manager is logged, then replaced by a RemoteException
				// with no message, so the caller never sees the original cause.
				try{
					return enterpriseServiceController.getCertificateManager().getCertificateMetaInfo(alias);
				}catch (Exception err){
					Slog.w("soti-mdm-service", "Failed getting certificate meta info, err=" + err);
					throw new RemoteException();
				}
			}
		}

		@Override
		public boolean setVpnProfile(VpnProfileInfo profileConfig) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getVpnProfileManager().setProfile(profileConfig);
			}
		}

		@Override
		public boolean deleteVpnProfile(String profileName) {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getVpnProfileManager().deleteProfile(profileName);
			}
		}

		@Override
		public List<VpnProfileInfo> listVpnProfiles() {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				return enterpriseServiceController.getVpnProfileManager().listProfiles();
			}
		}

		@Override
		public String getDeviceExchangeId() throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// An IOException is logged and the method then returns an empty string after the
				// lock is released, instead of raising an error.
				try {
					return enterpriseServiceController.getEmailAccountManager().getExchangeId();
				} catch (IOException err) {
					Slog.e("soti-mdm-service", "Failed reading exchange deviceID, err = " + err);
				}
			}
			return "";
		}

		/**
		 * Creates or updates an account. If an account with this address and type already exists,
		 * it is modified; otherwise a new one is created. The manager's boolean is returned either
		 * way.
		 */
		@Override
		public boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo emailAccountInfo) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// emailAccountInfo must be non-null, because its fields are read directly.
				boolean isEmailAvailable = enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAccountInfo.emailAddress, emailAccountInfo.accountType);
				return isEmailAvailable ? enterpriseServiceController.getEmailAccountManager().modifyAccount(emailAccountInfo) : enterpriseServiceController.getEmailAccountManager().createAccount(emailAccountInfo);
			}
		}

		@Override
		public boolean setEASEmailAccount(EasEmailAccountInfo emailAccountInfo) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				boolean isEmailAvailable = enterpriseServiceController.getEmailAccountManager().isAccountAvailable(emailAccountInfo.emailAddress, emailAccountInfo.accountType);
				return isEmailAvailable ? enterpriseServiceController.getEmailAccountManager().modifyAccount(emailAccountInfo) : enterpriseServiceController.getEmailAccountManager().createAccount(emailAccountInfo);
			}
		}

		@Override
		public boolean isAccountAvailable(String accountName, String accountType) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// accountType must be non-null, because equals is called on it.
				return accountType.equals(COM_ANDROID_EMAIL) ?
						enterpriseServiceController.getEmailAccountManager().isAccountAvailable(accountName, accountType) :
						enterpriseServiceController.getEmailAccountManager().isAccountAvailable(accountName, accountType);
			}
		}

		@Override
		public int getEmailAccountsSize() throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// The count comes straight from the email account manager's getAccountsCount.
				return enterpriseServiceController.getEmailAccountManager().getAccountsCount();
			}
		}

		@Override
		public long getEmailAccountId(String emailAddress) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// The value returned is the email manager's native account id for this address.
				return enterpriseServiceController.getEmailAccountManager().getNativeAccountId(emailAddress);
			}
		}

		@Override
		public void deleteEmailAccount(String accountId, String accountType) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// Deletion goes by account id and type, not by email address.
				enterpriseServiceController.getEmailAccountManager().deleteAccount(accountId, accountType);
			}
		}

		@Override
		public int checkPermission(String permission, String packageName) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// The binder takes (permission, packageName) but the manager takes (packageName,
				// permission); the order is swapped here on purpose.
				return enterpriseServiceController.getPermissionManager().checkPermission(packageName, permission);
			}
		}

		@Override
		public void grantPermission(String packageName, String permission) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				enterpriseServiceController.getPermissionManager().grantPermission(packageName, permission);
			}
		}

		@Override
		public void revokePermission(String packageName, String permission) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				enterpriseServiceController.getPermissionManager().revokePermission(packageName, permission);
			}
		}

		@Override
		public void setPermissionFlags(String permission, String packageName, int masks, int values) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// As in checkPermission, packageName and permission are swapped when passed to the
				// manager. masks and values go through unchanged.
				enterpriseServiceController.getPermissionManager().setPermissionFlags(packageName, permission, masks, values);
			}
		}

		@Override
		public boolean isKeyStoreUsable() throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				// Any exception is logged and reported as false, so a failure looks the same as an
				// unusable key store.
				try {
					return enterpriseServiceController.getCertificateManager().isKeyStoreUsable();
				} catch (Exception e) {
					Slog.w("soti-mdm-service", "err=" + e);
					return false;
				}
			}
		}

		@Override
		public boolean unlockKeyStore(String password) throws RemoteException {
			enforcePermission("net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT");
			synchronized (enterpriseServiceLock) {
				try {
					// As in isKeyStoreUsable, any exception becomes false and is logged only at
					// debug level.
					return enterpriseServiceController.getCertificateManager().unlockKeyStore(password);
				} catch (Exception e) {
					Slog.d("soti-mdm-service", "exception:" + e);
					return false;
				}
			}
		}
	}
}
