/*
 * Lazily builds one process-wide ApplicationManager. The first call creates the callbacks helper
 * with a main-looper Handler, picks the activity controller for the SDK level and wraps both in
 * ApplicationManagerImpl. Later calls return that same instance and ignore the context they pass.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.jetbrains.annotations.NotNull;

public final class ApplicationManagerFactory {
    private static ApplicationManager instance = null;

    private ApplicationManagerFactory() {
        // Not instantiable
    }

    /**
     * Synchronized so that two concurrent first calls still build only one manager.
     */
    public static synchronized ApplicationManager getInstance(@NotNull Context context) {
        if (instance == null) {
            instance = new ApplicationServiceProvider(context, new Handler(context.getMainLooper())).get();
        }
        return instance;
    }

    private static class ApplicationServiceProvider implements Provider<ApplicationManager> {
        private final Context context;
        private final Handler handler;

        ApplicationServiceProvider(@NotNull final Context context, @NotNull Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public ApplicationManager get() {
            Log.d("soti-mdm-service", "[ApplicationServiceProvider][get]");
            AppControlCallbacks controllerHelper = new AppControlCallbacks(context, handler);
            // Above KitKat's API level the 50 controller is used, otherwise the 40 one; KitKat
            // itself gets 40. Both share the one helper also given to the manager.
            IActivityController.Stub activityController = (Build.VERSION.SDK_INT > AndroidVersionInfo.KITKAT.getApiLevel())?
                    new ActivityController50(controllerHelper) : new ActivityController40(controllerHelper);
            return new ApplicationManagerImpl(context, activityController, controllerHelper);
        }
    }
}
