package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.ActivityManagerNative;
import android.app.IActivityController;
import android.app.IActivityManager;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's activity manager, which Robolectric gives as a null proxy: it keeps the
 * activity controller that the app sets, so that the start and the tests call it as the system does.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ActivityManagerHost {
    public static IActivityController controller;

    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                    if ("setActivityController".equals(method.getName())) {
                        controller = (IActivityController) args[0];
                    }
                    return null;
                });
    }
}
