package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play services' account picker. There is no chooser screen: the intent
 * already holds the choice (the selected account, else the first allowed account on this device)
 * in the extras the picker hands back, "authAccount" and "accountType", so the caller gets it as
 * its result data. With no such account the extras are left out.
 */
public final class AccountPicker {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptionsBundle) {
        Account chosen = selectedAccount;
        if (chosen == null) {
            List<String> types = allowableAccountTypes == null ? null : Arrays.asList(allowableAccountTypes);
            for (Account account : AccountManager.get(ActivityThread.currentApplication()).getAccounts()) {
                if ((types == null || types.contains(account.type))
                        && (allowableAccounts == null || allowableAccounts.contains(account))) {
                    chosen = account;
                    break;
                }
            }
        }
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        if (chosen != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, chosen.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, chosen.type);
        }
        return intent;
    }
}
