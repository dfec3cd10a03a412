/*
 * Opens the settings screen that matches the tapped row of the main settings list, using the row
 * position as the request code. Row 3 opens nothing because it holds the passcode switch, and any
 * position without a screen starts no activity.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SettingRowClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;
    SettingRowClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;

        if (position == 0)
            intent = new Intent(activity, SettingBudget.class);
        else if (position == 1)
            intent = new Intent(activity, SettingAccounts.class);
        else if (position == 2)
            intent = new Intent(activity, SettingCurrency.class);
        else if (position == 3) {
            // this row holds the passcode switch
        } else if (position == 4) {
            intent = new Intent(activity, SettingCategory.class);
        } else if (position == 5) {
            intent = new Intent(activity, SettingBackup.class);
        } else if (position == 6) {
            intent = new Intent(activity, SettingAbout.class);
        }

        // Example: tapping row 5 starts SettingBackup with request code 5, while request code 3
        // comes only from PasscodeSwitchListener.
        if (intent != null)
            activity.startActivityForResult(intent, position);
    }
}
