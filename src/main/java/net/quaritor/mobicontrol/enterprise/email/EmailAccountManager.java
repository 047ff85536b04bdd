/*
 * Declares the account operations the email service exposes, keyed by a native account id string
 * and, for lookups and deletes, an account type. Creation and changes take a BaseEmailAccountInfo
 * and may throw RemoteException.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.RemoteException;

import java.io.IOException;

/**
 * Creates, changes, finds and deletes the device's email accounts.
 */
public interface EmailAccountManager {
    void registerReceiver();

    void unregisterReceiver();

    int getAccountsCount();

    long getNativeAccountId(String nativeAccountId);

    boolean isAccountAvailable(String nativeAccountId, String accountType);

    boolean createAccount(BaseEmailAccountInfo accountInfo) throws RemoteException;

    boolean modifyAccount(BaseEmailAccountInfo accountInfo) throws RemoteException;

    void deleteAccount(String nativeAccountId, String accountType);

    String getExchangeId() throws IOException;
}
