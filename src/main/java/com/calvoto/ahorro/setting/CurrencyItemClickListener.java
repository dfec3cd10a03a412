/*
 * Selects the tapped currency. It moves the check mark to the tapped row, stores the row's code
 * under "currencyCode" in the activity's preferences, and closes the screen with RESULT_OK.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvoto.ahorro.R;

class CurrencyItemClickListener implements AdapterView.OnItemClickListener {
    final SettingCurrency currency;
    CurrencyItemClickListener(final SettingCurrency activity) {
        this.currency = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currency.iconView != null)
            (currency.iconView).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.setting_currency_check))
                .setVisibility(View.VISIBLE);
        // commit writes synchronously before finish, so the caller reading this preference on
        // return sees the new code.
        currency.prefs.edit().putString("currencyCode",
                (String) currency.currencyList
                        .getAdapter().getItem(position)).commit();
        currency.setResult(Activity.RESULT_OK, null);
        currency.finish();
    }
}
