/*
 * Guice provider that picks the PermissionManager by running API level. At or above the level
 * AndroidVersionInfo.MARSHMALLOW reports, it returns a PermissionService60 bound to the context;
 * below that, it returns a NoOpPermissionManager. Each get() builds a new instance.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.jetbrains.annotations.NotNull;

public class PermissionServiceProvider implements Provider<PermissionManager> {
    private final Context context;

    public PermissionServiceProvider(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public PermissionManager get() {
        // Dynamic permission grant is available only for Android 6.0+
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new PermissionService60(context);
        } else {
            return new NoOpPermissionManager();
        }
    }
}
