package net.quaritor.mobicontrol.enterprise.email;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Stand-in for the system's device policy service: Robolectric's, with the hidden call that makes a
 * component an active admin without asking the user, as the system does for a privileged caller.
 */
@Implements(DevicePolicyManager.class)
public class DevicePolicyHost extends ShadowDevicePolicyManager {
    @Implementation
    protected void setActiveAdmin(ComponentName admin, boolean refreshing) {
        setActiveAdmin(admin);
    }
}
