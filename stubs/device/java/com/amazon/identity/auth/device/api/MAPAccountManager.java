/*
 * Stand-in for the device's sign-in account library (MAPAccountManager): the accounts are the ones
 * that the device's AccountManager holds.
 */
package com.amazon.identity.auth.device.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MAPAccountManager {
    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context;
    }

    /** @return the names of the accounts signed in on the device */
    public Set<String> getAccounts() {
        Set<String> accounts = new HashSet<>();
        for (Account account : AccountManager.get(mContext).getAccounts()) {
            accounts.add(account.name);
        }
        return accounts;
    }
}
