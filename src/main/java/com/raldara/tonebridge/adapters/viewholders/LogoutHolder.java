/*
 * Row holder for the logout entry: it reads the current account once, at construction, and shows
 * the divider and the username only when an account exists. The logout button calls the account
 * manager's logOut whether or not anyone is logged in.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.manager.AccountManager;

public class LogoutHolder extends RecyclerView.ViewHolder {

    //Views
    public TextView loggedInAsTv;

    public LogoutHolder(View itemView, AccountManager accountManager) {
        super(itemView);
        Account account = accountManager.getAccount();

        loggedInAsTv = itemView.findViewById(R.id.logged_in_as_tv);

        // With no account, the divider and the text keep their layout defaults.
        if (account != null) {
            itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            loggedInAsTv.setText(accountManager.getAccount().username);
        }

        itemView.findViewById(R.id.logout_btn).setOnClickListener(v -> accountManager.logOut());
    }
}
