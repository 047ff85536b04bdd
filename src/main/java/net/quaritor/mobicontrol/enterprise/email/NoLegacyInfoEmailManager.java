/*
 * Keeps the default manager's modify and sync flow but leaves the account record as loaded, only
 * logging where the parent sets the default flag and the android account link.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.os.Handler;

import com.android.emailcommon.provider.Account;

import org.jetbrains.annotations.NotNull;

class NoLegacyInfoEmailManager extends DefaultEmailManager {

    NoLegacyInfoEmailManager(@NotNull Context context, @NotNull Handler handler) {
        super(context, handler);
    }

    @Override
    protected void configureAccount(Account account, BaseEmailAccountInfo info) {
        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - NOP", getClass().getSimpleName()));
    }
}
