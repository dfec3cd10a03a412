/*
 * Supplies the rows of the account list on the accounts settings screen. It reads the account
 * names and the default index straight from the owning SettingAccounts activity each time it is
 * asked. getView inflates a row only when no recycled view is given, applies the cached typeface,
 * and appends the localized default tag to the account whose index equals defaultAccountIndex.
 */
package com.calvoto.ahorro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TypefaceCache;

import java.lang.ref.WeakReference;

public class AccountAdapter extends BaseAdapter {
    final SettingAccounts accounts;
    /**
     * Held weakly so the adapter does not keep the context alive; getView uses whatever get()
     * returns while the list is drawn.
     */
    private WeakReference<Context> contextRef;

    public AccountAdapter(final SettingAccounts activity, Context context) {
        super();
        accounts = activity;
        contextRef = new WeakReference<Context>(context);
    }

    public int getCount() {
        return accounts.accounts.length;
    }

    @Override
    public Object getItem(int position) {
        return accounts.accounts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View conv, ViewGroup parent) {
        Context context = contextRef.get();

        // Recycled rows are reused as they are, and only their text and typeface are reset below,
        // so every row must come from this same layout.
        if (conv == null)
            conv = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.setting_list_item_account, parent, false);

        TextView textView = (TextView) conv
                .findViewById(R.id.setting_list_text);
        textView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        // Example: with accounts {"Cash","Card"} and defaultAccountIndex 1, row 1 shows "Card", a
        // space, then the default tag, while row 0 shows "Cash" alone.
        if (position == accounts.defaultAccountIndex) {
            textView.setText(accounts.accounts[position] + " "
                    + context.getResources().getString(R.string.default_tag));
        } else {
            textView.setText(accounts.accounts[position]);
        }

        return conv;
    }
}
