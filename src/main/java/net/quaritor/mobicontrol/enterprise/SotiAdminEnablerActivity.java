/*
 * Opens the system's add-device-admin screen for SotiAdminReceiver, with an explanation string
 * taken from resources, and closes once that screen returns.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import net.quaritor.mobicontrol.sotienterprisemdmservicelib.R;

/**
 * Asks the system to make SotiAdminReceiver an active device admin, then finishes.
 */
public class SotiAdminEnablerActivity extends Activity {
    private static final int REQUEST_ADD_DEVICE_ADMIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, SotiAdminReceiver.class))
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.service_device_admin_description));
        startActivityForResult(intent, REQUEST_ADD_DEVICE_ADMIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes whatever the request or result code is, so whether the user accepted or
        // declined is not checked here.
        finish();
    }
}
