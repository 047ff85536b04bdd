/*
 * Picks which email account manager to build from the device's Android SDK level, giving each new
 * instance the stored context and handler.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.jetbrains.annotations.NotNull;

public class EmailServiceProvider implements Provider<EmailAccountManager> {

    private final Context context;
    private final Handler handler;

    public EmailServiceProvider(@NotNull Context context, @NotNull Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public EmailAccountManager get() {
        // Checked from the newest level down: LOLLIPOP and above get the Gmail manager, KITKAT up
        // to just below LOLLIPOP get the no-legacy-info manager, and every older level falls to
        // the default manager.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel())
            return new GmailAccountManager(context, handler);
        else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.KITKAT.getApiLevel()
                && Build.VERSION.SDK_INT < AndroidVersionInfo.LOLLIPOP.getApiLevel())
            return new NoLegacyInfoEmailManager(context, handler);
        else
            return new DefaultEmailManager(context, handler);
    }
}
