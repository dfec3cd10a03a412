/*
 * Opens the TextEdit screen for the tapped account, passing a title, the account's current name,
 * the edit type and the isDefault and canDelete flags. It waits for the result under
 * SettingAccounts.requestEdit.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.TextEdit;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final SettingAccounts accounts;
    AccountItemClickListener(final SettingAccounts activity) {
        this.accounts = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(accounts, TextEdit.class);
        intent.putExtra("input_title", accounts.getResources().getString(R.string.title_account_edit));
        // The name comes through the list's adapter, which returns accounts.accounts[position].
        intent.putExtra("input_content", (String) accounts.accountList.getAdapter().getItem(position));
        intent.putExtra("edit_type", TextEdit.TYPE_EDIT);
        if (accounts.defaultAccountIndex == position)
            intent.putExtra("isDefault", true);
        else {
            intent.putExtra("isDefault", false);
        }
        // With only one account the canDelete extra is left out entirely rather than set to false.
        if (accounts.accounts.length > 1)
            intent.putExtra("canDelete", true);
        accounts.startActivityForResult(intent, SettingAccounts.requestEdit);
    }
}
